package com.solrinix.swing;

import com.zaldeza.swing.table.SumRowData;
import com.solrinix.util.StringKit;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SizeSequence;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * JTable whose rows can be sorted by a column.
 * <p/>
 * Sorting a column for the first time uses a quick sort; sorting the same column
 * again reverses the rows and finishes with an insertion sort.<br>
 * Rows with height 0 and columns with width 0 are treated as hidden and left out of the selection.
 */
public class OrderableTable extends JTable implements Comparator {

    /**
     * The compare to implements sort.
     */
    private transient Comparator comparator;
    /**
     * Index of sorted column, -1 means no column sorted.
     */
    protected transient int orderedCol = -1;
    /**
     * ascending or descending.
     */
    private transient boolean ascending = true;
    /**
     * visibleRowCount for table
     */
    private int visibleRowCount = 5;
    /**
     * Largest preferred viewport width as a fraction of the screen width, in (0.0, 1.0]
     */
    private double bl_width = 0.9;

    private boolean columnWidthAdaptedOnChange = true;

    /**
     * Sort number correctly, if a colum contains number only.
     */
    private boolean smartSort = Boolean.TRUE.equals(UIManager
            .get("OrderableTable.smartSort"));
    /**
     * Set for each sort and read by compare. It is true only while a smart-sorted column was found
     * numeric.
     */
    private transient boolean sortColumnWithNumber;
    /**
     * The cached class of each model column, filled by checkColumnClass.
     */
    private transient Class[] columnClass;
    private transient JLabel lblShowSum;

    public OrderableTable() {
        this(null, null, null);
    }

    /**
     * @param dm
     * @param cm
     * @param sm
     * @see JTable#JTable(TableModel, TableColumnModel, ListSelectionModel)
     */
    public OrderableTable(TableModel dm, TableColumnModel cm,
                          ListSelectionModel sm) {
        super(dm, cm, sm);
        initTable();
    }

    /**
     * @param dm
     * @param cm
     * @see JTable#JTable(TableModel, TableColumnModel)
     */
    public OrderableTable(TableModel dm, TableColumnModel cm) {
        this(dm, cm, null);
    }

    /**
     * @param dm
     * @see JTable#JTable(TableModel)
     */
    public OrderableTable(TableModel dm) {
        this(dm, null, null);
    }

    /**
     * A visibleRowCount of zero or less keeps the default of 5.
     */
    public OrderableTable(TableModel dm, int visibleRowCount) {
        this(dm, null, null);
        setVisibleRowCount(visibleRowCount);
    }

    private void initTable() {
        // By default the table is its own comparator; see compare.
        setOrderable(true, this);
        // set not reorderable
        getTableHeader().setReorderingAllowed(false);
        // column widths are handled by this table
        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // 点击表头时排序
        getTableHeader().addMouseListener(HeaderClickHandler.getInstance());
    }

    /**
     * Set font, and row height will be added if font is bigger then 14
     */
    @Override
    public void setFont(Font f) {
        // If font is larger than 14, row height will be added.
        if (f.getSize() > 14) {
            // Row height grows in proportion to the font. Example: size 21 gives ceil(16 × 1.5) =
            // 24. Size 14 or less leaves the height unchanged.
            setRowHeight((int) Math.ceil(16.0 * (f.getSize() / 14.0)));
        }
        super.setFont(f);
    }

    /**
     * Set comparator to jTable.<br>
     * If true and comparator is null, this will be set as comparator.
     *
     * @param orderable
     */
    public synchronized void setOrderable(boolean orderable) {
        setOrderable(orderable, null);
    }

    /**
     * Set comparator to jTable.
     *
     * @param orderable
     */
    public synchronized void setOrderable(boolean orderable, Comparator cmp) {
        if (orderable) {
            comparator = (cmp == null ? this : cmp);
        } else {
            comparator = null;
        }
    }

    /**
     * Test whether this jtable is orderable.
     *
     * @return true, if comparator is not null.
     */
    public boolean isOrderable() {
        if (comparator != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Get the comparator this jtable ordered by.
     *
     * @return
     */
    public Comparator getComparator() {
        return comparator;
    }

    /**
     * Order column with index of the column in view.
     *
     * Do nothing if index is not in range [0,columnCount). Set sort direction
     *
     * @param col index of column in view
     */
    public synchronized void sortColumnOnModel(final int col) {
        sortColumnOnModel(col, true);
    }

    /**
     * Order column with index of the column in view.
     *
     * Do nothing if index is not in range [0,columnCount).
     *
     * @param col      index of column in view
     * @param shifAsec true to set current sort direction, false to keep current sort
     *                 direction
     */
    public synchronized void sortColumnOnModel(final int col,
                                               final boolean shifAsec) {
        // 如果不允许排序，或序号越界，不排
        if (comparator == null || col < 0 || col >= getColumnCount()
                || this.getRowCount() < 2)
            return;

        final int[] selectedRows = getSelectedRows();
        // 转变为Model中的序号排
        int columnIndex = convertColumnIndexToModel(col);

        // A new column always starts ascending. Re-sorting the same column flips the stored
        // direction when shifAsec is true; otherwise the direction is computed without being
        // stored.
        final boolean asc = shifAsec ? (this.ascending = orderedCol != columnIndex
                || !this.ascending) : orderedCol != columnIndex
                && this.ascending;

        // event type -2 only clears the row model, see tableChanged
        final DefaultTableModel tm = (DefaultTableModel) getModel();
        // Row heights are kept per view index, so they are dropped before rows move. Otherwise a
        // hidden row's height of 0 would land on whichever row takes its place. This event reaches
        // only clearRowModel, not JTable's own handling.
        tm.fireTableChanged(new TableModelEvent(tm, 0, tm.getRowCount(),
                columnIndex, -2));

        if (smartSort) {
            checkColumnClass(columnIndex, tm);
            sortColumnWithNumber = columnClass[columnIndex] == Number.class;
        } else
            sortColumnWithNumber = false;

        // The rows are moved without firing events. The single fireTableDataChanged below repaints
        // the table once.
        try {
            // 以前没有排过
            if (orderedCol != columnIndex) {
                // On a first sort, quickSort swaps rows and keeps selectedRows pointing at the
                // moved rows. On a repeat sort, the rows are already ordered the other way.
                // Reversing them leaves them nearly in order, so the insertion sort that follows
                // has little to move.
                quickSort(tm, columnIndex, 0, getRowCount() - 1, asc,
                        selectedRows, comparator);
            } else {
                // insertSort does not track the selection, so the selected rows are found again
                // by identity once the rows have moved.
                Vector dataVector = tm.getDataVector();
                Object[] selectedData = new Object[selectedRows.length];
                for (int i = 0; i < selectedRows.length; i++)
                    selectedData[i] = dataVector.get(selectedRows[i]);
                // 翻转数据
                inverse(tm, columnIndex, selectedRows);
                // 原本就是排过的
                insertSort(tm, columnIndex, asc, comparator);
                for (int i = 0; i < selectedRows.length; i++)
                    selectedRows[i] = indexOfRow(dataVector, selectedData[i]);
            }
        } catch (NumberFormatException ex) {
            // the column was taken as numbers but holds other text: sort it as strings
            if (sortColumnWithNumber) {
                // Only this column's cached class changes. The retry then compares the column as
                // strings.
                columnClass[columnIndex] = String.class;
                // The rows may be partly moved, so the retry sorts them fully in the direction
                // already chosen.
                orderedCol = -1;
                sortColumnOnModel(col, false);
                return;
            } else {
                ex.printStackTrace();
            }
        } catch (Throwable ex) {
            // The rows may be left partly sorted, so no column counts as sorted.
            ex.printStackTrace();
            columnIndex = -1;
        }
        // The selected column is read before the full data change, because that change clears
        // JTable's selection.
        int selectedColumn = getSelectedColumn();
        tm.fireTableDataChanged();

        // reselect rows
        if (selectedRows.length > 0) {
            clearSelection();
            for (int i = 0; i < selectedRows.length; i++) {
                int row = selectedRows[i];
                if (row >= 0 && row < getRowCount())
                    addRowSelectionInterval(row, row);
            }
            if (selectedColumn >= 0)
                addColumnSelectionInterval(selectedColumn, selectedColumn);
        }
        // This must stay after fireTableDataChanged. That event covers all columns, so
        // doBeforeSuperTableChanged sets orderedCol to -1, and this line sets it again.
        orderedCol = columnIndex;
    }

    private void checkColumnClass(int columnIndex, DefaultTableModel tm) {
        // The class of every model column is cached on the first smart sort, and kept across
        // later sorts until rows are inserted or the model's columns change.
        if (columnClass == null || columnClass.length != tm.getColumnCount()) {
            columnClass = new Class[tm.getColumnCount()];
            for (int i = 0; i < columnClass.length; i++) {
                columnClass[i] = tm.getColumnClass(i);
            }
        }
        // Only an Object-typed column is inspected. Nulls and empty strings are skipped. A string
        // for which StringKit.notNumber is true marks the column String. Any other non-null type
        // stops the scan and leaves it Object.
        if (columnClass[columnIndex] == Object.class) {
            Object cellValue;
            int row = -1;
            int rowCount = tm.getRowCount();
            while (++row < rowCount) {
                cellValue = tm.getValueAt(row, columnIndex);
                if (cellValue instanceof String) {
                    String strValue = (String) cellValue;
                    if (strValue.length() <= 0 || !StringKit.notNumber(strValue))
                        continue;
                    columnClass[columnIndex] = String.class;
                    break;
                } else if (cellValue == null)
                    continue;
                else
                    break;
            }
            // row reaches rowCount only if no break happened. A column holding only nulls and
            // empty strings is therefore taken as Number too.
            if (row == rowCount)
                columnClass[columnIndex] = Number.class;
        }
    }

    // 把order倒序
    private static void inverse(DefaultTableModel tm, int column,
                                int[] selectedRows) {
        int j = tm.getRowCount() - 1;
        for (int i = 0; i < j; i++, j--)
            swap(tm, i, j, selectedRows);
    }

    // Index of the row object itself in the data vector, or -1.
    private static int indexOfRow(Vector dataVector, Object row) {
        for (int i = 0; i < dataVector.size(); i++)
            if (dataVector.get(i) == row)
                return i;
        return -1;
    }

    private static void insertSort(DefaultTableModel tm, int column,
                                   boolean asc, Comparator comparator) {
        Vector dataVector = tm.getDataVector();
        int end = dataVector.size();
        // The insertion sort works on rows of the whole model.
        int myIndex, beforeIndex;
        Object myValue, aRow;
        for (myIndex = 1; myIndex < end; myIndex++) {
            myValue = tm.getValueAt(myIndex, column);

            beforeIndex = myIndex - 1;

            // If the previous row is already in order, this row stays put. Otherwise the walk back
            // finds the first row that may stay before it. The row is then moved to just after
            // that one.
            if (!before(comparator, asc, tm.getValueAt(beforeIndex, column),
                    myValue)) {
                beforeIndex--;
                while (beforeIndex >= 0
                        && !before(comparator, asc, tm.getValueAt(beforeIndex,
                        column), myValue)) {
                    beforeIndex--;
                }
                // The walk stopped one slot before the insertion point.
                beforeIndex++;

                // Rows are moved in the data vector. selectedRows is not passed to this method.
                aRow = dataVector.elementAt(myIndex);
                dataVector.removeElementAt(myIndex);
                dataVector.insertElementAt(aRow, beforeIndex);
            }
        }
    }

    /**
     * classical quick sort.
     *
     * @param tm
     * @param column
     * @param left
     * @param right
     * @param asc
     */
    private static void quickSort(DefaultTableModel tm, int column, int left,
                                  int right, boolean asc, int[] selectedRows, Comparator comparator) {
        // center is the pivot's final index. Both recursive calls leave it out.
        int center = partition(tm, column, left, right, asc, selectedRows,
                comparator);
        if (left < center - 1) {
            center--;
            quickSort(tm, column, left, center, asc, selectedRows,
                    comparator);
        }
        if (++center < right) {
            quickSort(tm, column, center, right, asc, selectedRows, comparator);
        }
    }

    /**
     * classical quick sort - partition routine.
     *
     * @param tm
     * @param column
     * @param left
     * @param right
     * @param asc
     * @return
     */
    private static int partition(DefaultTableModel tm, int column, int left,
                                 int right, boolean asc, int[] selectedRows, Comparator comparator) {
        // The pivot starts at left and moves with each swap: it is at right after the first swap
        // and at left after the second. The scans always compare against its current slot.
        while (true) {
            while (left < right
                    && before(comparator, asc, tm.getValueAt(left, column), tm
                    .getValueAt(right, column))) {
                --right;
            }
            if (left >= right)
                return left;
            swap(tm, left++, right, selectedRows);
            while (left < right
                    && before(comparator, asc, tm.getValueAt(left, column),
                    tm.getValueAt(right, column))) {
                ++left;
            }
            if (left >= right)
                break;
            swap(tm, left, right--, selectedRows);
        }
        return right;
    }

    /**
     * abstract compare between v1 and v2.
     *
     * @param asc
     * @param v1
     * @param v2
     * @return
     */
    private static boolean before(Comparator comparator, boolean asc, Object v1,
                                  Object v2) {
        // Returns true when v1 may stay before v2. Equal values count as in order, so equal rows
        // are never swapped.
        if (v1 != null && v2 != null) {// 都不为空
            int result;
            // Booleans are ordered false before true without calling the comparator. If v2 is not
            // a Boolean, only v1 decides the result.
            if (v1 instanceof Boolean) {
                result = v1.equals(v2) ? 0 : (((Boolean) v1).booleanValue() ? 1
                        : -1);
            } else {
                result = comparator.compare(v1, v2);
            }
            if (result != 0) {
                if (asc ? (result < 0) : (result > 0)) {
                    return true;
                }
            } else {
                // 排序为0认为是已经排好序
                return true;
            }
        } else {// 有一个是空值
            // Two nulls are in order. A single null sorts lowest when ascending and highest when
            // descending.
            if (v1 == null && v2 == null) {
                return true;
            }
            return asc ? v1 == null : v2 == null; // asec，null处理为最小值
        }
        return false;
    }

    @Override
    public int compare(Object o1, Object o2) {
        // When the column was found numeric, cells are cast to String and compared as numbers. A
        // NumberFormatException from this makes sortColumnOnModel retry as strings.
        return !sortColumnWithNumber ? ((Comparable) o1).compareTo(o2)
                : StringKit.compareStringNumber((String) o1, (String) o2);
    }

    /**
     * Rows are swapped inside the data vector. selectedRows must stay sorted for binarySearch.
     * When exactly one of i and j is selected, its entry follows the row and the array is
     * re-sorted. Example: {2,5} with swap(2,7) becomes {7,5}, then {5,7}. If both or neither are
     * selected, the set is unchanged.
     */
    private static void swap(DefaultTableModel tm, int i, int j,
                             int[] selectedRows) {
        Vector dataVector = tm.getDataVector();
        Object temp = dataVector.get(i);
        dataVector.setElementAt(dataVector.get(j), i);
        dataVector.setElementAt(temp, j);
        if (selectedRows.length == 0)
            return;
        int si = java.util.Arrays.binarySearch(selectedRows, i);
        int sj = java.util.Arrays.binarySearch(selectedRows, j);
        if (si >= 0 && sj < 0) {
            selectedRows[si] = j;
            java.util.Arrays.sort(selectedRows);
        } else if (sj >= 0 && si < 0) {
            selectedRows[sj] = i;
            java.util.Arrays.sort(selectedRows);
        }
    }

    public void setColWidth(int[] w) {
        int n = Math.min(w.length, getColumnCount());
        for (int i = 0; i < n; i++)
            setColWidth(i, w[i]);
    }

    public void setColWidth(int col, int w) {
        TableColumn tc = getColumnModel().getColumn(col);
        if (w < 0) {
            // A negative width means the header text width plus the column margin on both sides.
            w = getFontMetrics(getFont()).stringWidth(getColumnName(col))
                    + 2 * getColumnModel().getColumnMargin();
        }
        tc.setPreferredWidth(w);
        // Width 0 pins the column to zero. The selection methods in this class treat such a column
        // as hidden.
        if (w == 0) {
            tc.setMinWidth(0);
            tc.setMaxWidth(0);
            tc.setResizable(false);
        }
    }

    /**
     * set jtable column width for new width output.
     *
     * @param newWidths int[]
     */
    public void setColumnWidth(final int[] newWidths) {
        TableColumnModel tcm = getColumnModel();
        try {
            for (int col = newWidths.length - 1; col >= 0; col--) {
                try {
                    final int newWidth = newWidths[col];
                    // Zero and -1 mean leave the column as it is. Indexes are view columns.
                    if (newWidth > 0) {
                        tcm.getColumn(col).setPreferredWidth(newWidth);
                    }
                } catch (Exception ex1) {
                    // The first failing column stops the remaining, lower-indexed columns from
                    // being set.
                    return;
                }
            }
        } catch (Exception ex) {
        }
    }

    public void adaptAllColWidth() {
        autoSetPreferColumnWidth(0, getColumnCount() - 1, 0,
                getRowCount() - 1, true, false);
    }

    public void adaptColWidthOnCell(final int col) {
        autoSetPreferColumnWidth(col, col, 0, getRowCount() - 1, true,
                false);
    }

    /**
     * @param col
     * @param from
     * @param to
     * @param calculteHeaderSize
     * @return
     */
    protected int getPreferredColumnWidth(final int col, final int from,
                                          final int to, boolean calculteHeaderSize, boolean onlyForExpand) {
        TableColumn tc = getColumnModel().getColumn(col);
        // Non-resizable columns and columns with a maximum width of 0 are never measured.
        if (tc.getResizable() && tc.getMaxWidth() != 0) {
            TableCellRenderer tcr = null;
            JLabel lbl = null;
            Component rc = null;

            // 两个边框的总宽度
            int max, margin = (getColumnModel().getColumnMargin() << 1);
            if (calculteHeaderSize) {
                // Consider header size
                tcr = tc.getHeaderRenderer();
                if (tcr == null)
                    tcr = getTableHeader().getDefaultRenderer();
                rc = tcr.getTableCellRendererComponent(this,
                        tc.getHeaderValue(), false, false, 0, col);
                max = rc.getPreferredSize().width;
                // 加上TableHeader的Cell边框宽度
                Border cb=null;
                // The header border is added only while the header fits in 400. Wider headers are
                // capped at 400 without margins.
                if(max<=400 && (cb = UIManager.getBorder("TableHeader.cellBorder")) != null ){
                    max += getBorderWidth(rc, cb, new Insets(0,0,0,0));
                }
                if(max>400)//防止一列太宽
                    max = 400;
                else
                    max += margin;
                tcr = null;
            } else {
                max = tc.getPreferredWidth();
            }

            int temp = 0, cellPrefWidthMax = 0;
            rc = null;
            Method methodSetValue = null;
            Object[] argsOfSetValue = new Object[1];
            // 对每单元格检查是否有必要提升宽度
            for (int i = from; i <= to; i++) {
                Object value = getValueAt(i, col);
                if (value != null) {
                    if (tcr == null) {
                        tcr = tc.getCellRenderer();
                        if (tcr == null)// null为defaultRender
                            tcr = getDefaultRenderer(getColumnClass(col));

                        if(!SwingUtilities.isEventDispatchThread()){
                            // The renderer is shared with painting. Off the event thread a copy is
                            // measured, so changing its value and font does not disturb what is on
                            // screen. If the copy cannot be made, the shared renderer is used.
                            if(tcr instanceof ZCRenderer){ //调用该语句的“可能”不是Swing线程，这是获得TableCellRenderer的一个副本
                                tcr = ((ZCRenderer) tcr).copy();
                            }else{
                                try {
                                    Class c = tcr.getClass();
                                    Constructor constructor = c.getConstructor(null);
                                    constructor.setAccessible(true);
                                    tcr = (TableCellRenderer) constructor.newInstance(null);
                                } catch (Exception e) {
                                }
                            }
                        }
                    }

                    try {// reflect
                        if (methodSetValue == null) {
                            Class c = tcr.getClass();
                            // Search setValue method.
                            do {
                                try {
                                    methodSetValue = c.getDeclaredMethod(
                                            "setValue", new Class[]{Object.class});
                                    break;
                                } catch (NoSuchMethodException ex) {
                                    // Go next level.
                                    c = c.getSuperclass();
                                    if (c == JComponent.class
                                            || c == Object.class) {
                                        throw ex;
                                    }
                                }
                            } while (true);
                            methodSetValue.setAccessible(true);
                            // The font is applied once, when setValue is first found, so measured
                            // text matches the table font.
                            if(tcr instanceof Component)
                                ((Component) tcr).setFont(getFont());
                        }
                        argsOfSetValue[0] = value;
                        methodSetValue.invoke(tcr, argsOfSetValue);
                        temp = ((Component) tcr).getPreferredSize().width + 2;//防止宽度和字符串长度一样宽
                    } catch (Exception es) {
                        // Renderer without a setValue method
                        rc = tcr.getTableCellRendererComponent(this, value,
                                false, false, i, col);
                        temp = rc.getPreferredSize().width;
                    }
                    temp += margin;
                    if (temp > cellPrefWidthMax) {
                        // A single cell can widen the column by at most 500. Example: cells
                        // measuring 120 and 650 give 500.
                        if (temp > 500)
                            temp = 500;
                        cellPrefWidthMax = temp;
                    }
                }
            }
            if (cellPrefWidthMax > max)
                max = cellPrefWidthMax;
            // Returns -1 when the width would not change. With onlyForExpand it also returns -1
            // when the width would shrink. Callers skip -1.
            return max!=tc.getPreferredWidth() 
            && (onlyForExpand && max>tc.getPreferredWidth() 
                    || !onlyForExpand)?max:-1;
        } else {
            return -1;
        }
    }

    private static int getBorderWidth(Component c, Border border,
            Insets insets) {
        if (border instanceof AbstractBorder)
            insets = ((AbstractBorder) border).getBorderInsets(c, insets);
        else {
            insets = border.getBorderInsets(c);
        }
        return insets.left + insets.right;
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        // Width is the smaller of the header's preferred width and the screen width times
        // bl_width. Height is rowHeight × visibleRowCount. Example: a 1920 screen at 0.9 allows
        // 1728; 16-pixel rows × 5 give 80.
        return new Dimension(Math.min(getTableHeader().getPreferredSize().width, (int)(getToolkit().getScreenSize().width*getBl_width())), getRowHeight() * getVisibleRowCount());
    }

    /**
     * 得到显示的行数
     *
     * @return int
     */
    public int getVisibleRowCount() {
        return visibleRowCount;
    }

    /**
     * 设置显示的行数
     *
     * @param newRowCount int
     */
    public void setVisibleRowCount(int newRowCount) {
        // Counts of zero or less are ignored.
        if (newRowCount > 0 && visibleRowCount != newRowCount) {
            visibleRowCount = newRowCount;
        }
    }
    
    public double getBl_width() {
        return bl_width;
    }

    public void setBl_width(double bl_width) {
        // Values outside (0, 1] are ignored.
        if (bl_width <= 1 && bl_width > 0 && this.bl_width != bl_width)
            this.bl_width = bl_width;
    }

    /**
     * 强制结束当前单元格的编辑，并更新CellValue.
     */
    public void endCellEditing() {
        TableCellEditor ec = getCellEditor();
        if (ec != null)
            ec.stopCellEditing();
    }

    // Only writes the editor value back when it differs from the cell value.
    @Override
    public void editingStopped(ChangeEvent e) {
        TableCellEditor editor = getCellEditor();
        if (editor != null) {
            Object value = editor.getCellEditorValue();
            Object old = getValueAt(editingRow, editingColumn);
            // The value is written back only when it differs from the cell. This avoids a model
            // update, and the width adaptation it triggers, for unchanged edits. The editor is
            // removed either way.
            if (value != null && !value.equals(old) || value == null
                    && old != null) {
                setValueAt(value, editingRow, editingColumn);
            }
            removeEditor();
        }
    }

    /**
     * Select a cell. If argument row is not in the legal range, rowIndex is set
     * to -1. The same thing on column. Columns with width 0 are skipped in the
     * direction of the move; if no visible column is found, nothing changes.
     *
     * @param rowIndex    the index of the row to select
     * @param columnIndex the index of the column to select
     * @param toggle      if true, check the previous selection state of the cell and
     *                    invert it
     * @param extend      if true, extend the current selection
     * @see #isRowSelected
     * @see #isColumnSelected
     */
    @Override
    public void changeSelection(int rowIndex, int columnIndex, boolean toggle,
                                boolean extend) {
        // Out-of-range indexes become -1 before JTable handles them.
        if (rowIndex >= getRowCount())
            rowIndex = -1;
        int columnCount = getColumnCount();
        if (columnIndex >= columnCount)
            columnIndex = -1;
        if (columnIndex >= 0 && columnIndex < columnCount) {
            // Find next/previous visible column, if any.
            int step;
            // step is the distance from the selected column, so the walk over zero-width columns
            // keeps that stride. Example: from column 2 to a hidden column 3, it tries 4, 5 and so
            // on. If it runs past the first or the last column, the selection is left
            // unchanged.
            if ((step = columnIndex - getSelectedColumn()) != 0) {
                while (columnModel.getColumn(columnIndex).getWidth() == 0) {
                    columnIndex += step;
                    if (columnIndex >= columnCount)
                        return;
                    else if (columnIndex < 0)
                        return;
                }
            }
        }
        super.changeSelection(rowIndex, columnIndex, toggle, extend);
    }

    /**
     * Handle TableModelEvent. A null event resets orderedCol; an event of type
     * -2 only clears the row model.
     *
     * @param e
     */
    @Override
    public void tableChanged(final TableModelEvent e) {
        if (e == null) {
            super.tableChanged(e);
            // A null event means the whole model is new, so no column counts as sorted.
            orderedCol = -1;
            return;
        } else if (e.getType() == -2) {
            // These events come from sortColumnOnModel. They reset row heights and skip JTable's
            // handling, which would otherwise clear the selection and repaint.
            clearRowModel();
            return;
        } else {
            doBeforeSuperTableChanged(e);
            super.tableChanged(e);
            doAfterSuperTableChanged(e);
        }
    }

    /**
     * Called before super.tableChanged. e could not be null.
     *
     * @param e
     */
    protected void doBeforeSuperTableChanged(TableModelEvent e) {
        int column = e.getColumn();
        // Any change covering all columns, except a deletion, may leave rows out of order, so the
        // sort marker is dropped.
        if (e.getType() != TableModelEvent.DELETE && column < 0) {
            orderedCol = -1;
        }
        // New rows or a structure change may bring columns or values of other types, so the column
        // classes are inspected again on the next smart sort.
        if (e.getType() == TableModelEvent.INSERT || e.getFirstRow() == TableModelEvent.HEADER_ROW)
            columnClass = null;
        // With only sum rows shown, the heights are cleared before JTable handles the change. That
        // way a 0 height does not stick to a shifted row. doAfterSuperTableChanged hides the rows
        // again.
        if(isOnlyShowSumRows())
            clearRowModel();
    }

    /**
     * Called after super.tableChanged; re-hides non-sum rows and adapts column widths.
     *
     * setOnlyShowSumRows must after super.tableChanged()!!!!!
     *
     * @param e
     *            TableModelEvent
     */
    protected void doAfterSuperTableChanged(final TableModelEvent e) {
        if (isOnlyShowSumRows())
            setOnlyShowSumRows(true);

        if (isColumnWidthAdaptedOnChange()) {
            int rowCount = getRowCount();
            if (rowCount == 0) {
                // Do nothing when table is empty.
                return;
            } else {
                final int type = e.getType();
                int startRow, endRow;
                if (type != TableModelEvent.INSERT) {
                    startRow = 0;
                    endRow = rowCount - 1;
                } else {
                    startRow = e.getFirstRow();
                    endRow = e.getLastRow();
                    if (startRow < 0)
                        startRow = 0;
                    if (endRow >= rowCount)
                        endRow = rowCount - 1;
                }
                try {
                    // column view index, -1 to all columns
                    int column = e.getColumn();
                    int viewColumn = column >= 0 ? convertColumnIndexToView(column) : -1;
                    // A column of -1 widens every view column. Otherwise only the changed column's
                    // view index is widened.
                    int iEnd = viewColumn < 0 ? getColumnCount() - 1
                            : viewColumn;

                    // The header is measured when inserted rows begin at row 0 or the event covers
                    // the header row.
                    boolean calculateHeaderSize = (rowCount == 0)
                            || (type == TableModelEvent.INSERT && startRow == 0)
                            || e.getFirstRow() == -1;

                    // rows appended after the first only widen columns
                    boolean onlyForExpand = (type == TableModelEvent.INSERT && startRow > 0);

                    autoSetPreferColumnWidth(viewColumn, iEnd, startRow,
                            endRow, calculateHeaderSize, onlyForExpand);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    protected void autoSetPreferColumnWidth(final int startColumn,
                                            final int endColumn, final int startRow, final int endRow,
                                            final boolean calculateHeaderWidth, final boolean onlyForExpand) {
        if (SwingUtilities.isEventDispatchThread()) {
            try {
                final int[] newWidths = new int[getColumnCount()];
                // startColumn may be -1, meaning all columns. The loop reaches -1 and skips it.
                // Entries left at 0 are ignored by setColumnWidth.
                for (int col = endColumn; col >= startColumn; col--)// use endColumn
                {
                    if (col >= 0) {
                        newWidths[col] = getPreferredColumnWidth(col, 0,
                                getRowCount() - 1, calculateHeaderWidth, onlyForExpand);
                    }
                }

                setColumnWidth(newWidths);
            } catch (Exception ex) {
            }
        } else {
            // Measuring uses Swing components, so off the event thread the work is posted to it
            // with the same arguments.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    autoSetPreferColumnWidth(startColumn, endColumn, startRow,
                            endRow, calculateHeaderWidth, onlyForExpand);
                }
            });
        }
    }

    public void setColumnWidthAdaptedOnChange(boolean show) {
        // Ignored unless auto-resize is off.
        if (getAutoResizeMode() == JTable.AUTO_RESIZE_OFF)
            columnWidthAdaptedOnChange = show;
    }

    public boolean isColumnWidthAdaptedOnChange() {
        if (columnWidthAdaptedOnChange
                && getAutoResizeMode() == JTable.AUTO_RESIZE_OFF) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        TableCellRenderer c = super.getCellRenderer(row,column);
        // The renderer component is shared by all cells. Sum rows get the header background. Other
        // rows are reset only if they still carry it, which keeps any other background. Selected
        // rows are left alone, so they keep the selection colours.
        if(!getSelectionModel().isSelectedIndex(row) && 
                c instanceof Component){
            //custom sumRowData bg
            if(getModel() instanceof RWTableModel){
                RWTableModel tm = (RWTableModel) getModel();
                if(row >= 0 && row< tm.getRowCount() &&
                        tm.getRow(row) instanceof SumRowData)
                    ((Component) c).setBackground(getTableHeader().getBackground());
                else{
                    Component c2 = (Component) c;
                    if(c2.getBackground()==getTableHeader().getBackground())
                        c2.setBackground(getBackground());
                }
                return c;
            }
        }
        return c;
    }
    
    public void setSmartSortEnabled(boolean enable) {
        this.smartSort = enable;
    }

    public boolean isSmartSortEnabled() {
        return smartSort;
    }

    /**
     * Could only focus when row*column>=2.
     */
    @Override
    public boolean isFocusTraversable() {
        if (getRowCount() == 0)
            return false; // empty table
        else if (getColumnCount() == 0)
            return false;
        else if (getRowCount() * getColumnCount() >= 2) // one cell is not
            // enough
            return true;
        else
            return false;
    }

    @Override
    public boolean isRequestFocusEnabled() {
        return isFocusTraversable();
    }
    
    @Override
    public void setRowHeight(int row, int rowHeight) {
        // JTable rejects heights below 1. A height of 0 is therefore written into JTable's row
        // model through reflection, which hides the row.
        if (rowHeight < 0) {
            throw new IllegalArgumentException("New row height less than 0");
        } else if (rowHeight > 0) {
            super.setRowHeight(row, rowHeight);
        } else {//hide row
            try {
                SizeSequence rowModel = getRowModel();
                rowModel.setSize(row, rowHeight);
                resizeAndRepaint(); //clear renderer for cell.
            } catch (Exception ex) {// Without the row model, the row shrinks to JTable's least height.
                super.setRowHeight(row, 1);
            }
        }
    }

    public void setRowHeight(int[]rows, int start, int length, int rowHeight) {
        if (rowHeight < 0)
            throw new IllegalArgumentException("New row height less than 0");
        try { 
            SizeSequence rowModel = getRowModel();
            // rows[0] to rows[start+length-1] are used.
            for(int i=0;i<(start+length);i++){
                rowModel.setSize(rows[i], rowHeight);
            }
            resizeAndRepaint(); //clear renderer for cell.
        } catch (Exception ex) {// Without the row model, a height of 0 becomes JTable's least height.
            for(int row=0;row<(start+length);row++){
                super.setRowHeight(rows[row], Math.max(rowHeight, 1));
            }
            resizeAndRepaint();
        }
    }

    // Reads JTable's private row model by reflection.
    protected SizeSequence getRowModel() throws IllegalAccessException,
            IllegalArgumentException, InvocationTargetException,
            SecurityException, NoSuchMethodException {
        Class jTableClass = javax.swing.JTable.class;
        Method getRowModelMethod = jTableClass.getDeclaredMethod("getRowModel",
                null);
        getRowModelMethod.setAccessible(true);
        return (SizeSequence) getRowModelMethod.invoke(this, null);
    }

    protected void clearRowModel() {
        try {
            Class jTableClass = javax.swing.JTable.class;
            Field rwModelField = jTableClass.getDeclaredField("rowModel");
            rwModelField.setAccessible(true);
            // A null row model makes every row use the uniform row height again. setRowHeight(int)
            // in the fallback does the same.
            rwModelField.set(this, null);
        } catch (Exception ex) {
            setRowHeight(getRowHeight());
        }
    }

    /**
     * TURE: only show sum par on rows, FALSE: show all rows.
     *
     * @param yes boolean
     */
    public void setOnlyShowSumRows(boolean yes) {
        // The flag lives in a client property so that doAfterSuperTableChanged can reapply it
        // after each model change.
        putClientProperty("onlyShowSumRows", yes ? Boolean.TRUE : Boolean.FALSE);
        if (!yes)
            setRowHeight(getRowHeight()); //clear settings first
        else if (getModel() instanceof RWTableModel) {
            RWTableModel target = (RWTableModel) getModel();
            final int[] hidedRows = new int[target.getRowCount()];
            int cnt = 0;
            for (int i = target.getRowCount() - 1; i >= 0; i--) {
                // Every row that is not SumRowData gets height 0. This needs an RWTableModel; with
                // any other model only the flag is set.
                if (!(target.getRow(i) instanceof SumRowData))
                    // remove non-sum row
                    hidedRows[cnt++]=i;
            }
            setRowHeight(hidedRows,0,cnt,0);
        }
    }

    public boolean isOnlyShowSumRows() {
        return Boolean.TRUE.equals(getClientProperty("onlyShowSumRows"));
    }
    
    // Shows the sum of the selected cells of a numeric column above its header.
    @Override
    public void valueChanged(ListSelectionEvent e) {
        super.valueChanged(e);
        if (e.getValueIsAdjusting())
            return;
        ListSelectionModel lsm = (ListSelectionModel) e.getSource();
        // Sums are shown only for the multiple-interval mode. When min equals max, at most one row
        // is selected.
        if (lsm.getSelectionMode()!=ListSelectionModel.MULTIPLE_INTERVAL_SELECTION)
            return;
        if(lsm.getMaxSelectionIndex()==lsm.getMinSelectionIndex()){
            removeSumLabel();
            return; //not multi selection
        }
        
        int selectedColumn = getSelectedColumn();
        // getSelectedColumn returns -1 for a zero-width column. The width check here guards it as
        // well.
        if(selectedColumn < 0 || columnModel.getColumn(selectedColumn).getWidth()==0){
            removeSumLabel();
            return;
        }
        selectedColumn = convertColumnIndexToModel(selectedColumn);
        if(selectedColumn<0)
            return;
        TableModel tm = getModel();
        // The column's declared class must be a Number type. The cell values themselves are
        // converted by StringKit.
        if (!Number.class.isAssignableFrom(tm.getColumnClass(selectedColumn))) {
            removeSumLabel();
            return;
        }
        int[] selectedRows = getSelectedRows();
        if (selectedRows.length < 2)
            removeSumLabel();
        else {
            try {
                BigDecimal sum = StringKit.bigDecimalValue(tm.getValueAt(selectedRows[0], selectedColumn));
                for (int i = 1; i < selectedRows.length; i++) {
                    sum = StringKit.sumDecimal(sum, tm.getValueAt(selectedRows[i], selectedColumn));
                }
                if (sum == StringKit.ZERO)
                    removeSumLabel();
                else {
                    
                    //GUI
                    JLayeredPane lblContainer = (JLayeredPane) 
                    SwingUtilities.getAncestorOfClass(JLayeredPane.class,this);
                    
                    if(lblShowSum==null){
                        lblShowSum = new JLabel();
                        lblShowSum.setOpaque(true);
                        lblShowSum.setHorizontalAlignment(JLabel.TRAILING);
                        lblShowSum.setBackground(Color.yellow);
                        lblShowSum.setForeground(Color.black);
                    }
                    lblShowSum.setText(sum.toString());
                    
                    // selectedColumn now holds the model index. The header rectangle needs the
                    // view index, so it is asked for again.
                    Rectangle popBounds = getTableHeader().getHeaderRect(getSelectedColumn());
                    // The label sits in the nearest JLayeredPane ancestor over the selected
                    // column's header. It is made at least as wide as its text.
                    popBounds.setLocation(SwingUtilities.convertPoint(getTableHeader(), 
                                                                        popBounds.getLocation(), lblContainer));
                    int prefWidth = lblShowSum.getUI().getPreferredSize(lblShowSum).width;
                    if(popBounds.width<prefWidth)
                        popBounds.width = prefWidth;
                    lblShowSum.setBounds(popBounds);
                    
                    if(lblShowSum.getParent()==null)
                        lblContainer.add(lblShowSum);
                    lblContainer.repaint(popBounds);
                }
            } catch (Exception ex) {
                // non number selection
                return;
            }
        }

    }

    private void removeSumLabel() {
        if(lblShowSum!=null&&lblShowSum.getParent()!=null){
            //GUI
            Rectangle bounds = lblShowSum.getBounds();
            JLayeredPane lblContainer = (JLayeredPane) 
            SwingUtilities.getAncestorOfClass(JLayeredPane.class,this);
            lblContainer.remove(lblShowSum);
            lblContainer.repaint(bounds);
        }
    }
    
    @Override
    public void removeNotify(){
        // The label lives in an ancestor's layered pane, so it is removed when the table leaves
        // the hierarchy.
        super.removeNotify();
        if(lblShowSum!=null){
            removeSumLabel();
            lblShowSum = null;
        }
    }

    // leaves out rows with height 0
    @Override
    public int[] getSelectedRows(){
        int[]rows = super.getSelectedRows();
        if(rows.length>0){
            try {
                SizeSequence rowModel = getRowModel();
                if(rowModel!=null){
                    int j = 0;
                    // Rows with height 0 are packed out in place. A new, shorter array is returned
                    // only when some were hidden.
                    for (int i = 0; i < rows.length;) {
                        int row = rows[i++];
                        if(getRowHeight(row)>0){
                            if(j<i) rows[j] = row;
                            j++;
                        }
                    }
                    //如果有变化，缩小数组
                    if (j < rows.length) {
                        int[] rv = new int[j];
                        System.arraycopy(rows, 0, rv, 0, j);
                        rows = rv;
                    }
                    return rows;
                }
            } catch (Exception ex) {
            }
        }
        return rows;
    }
    
    @Override
    public int getSelectedRow() {
        int row = super.getSelectedRow();
        if (row>=0 && getRowHeight(row) == 0) {
            row=-1;
        }
        return row;
    }
    
    @Override
    public int getSelectedRowCount() {
        try {
            SizeSequence rowModel = getRowModel();
            if(rowModel==null)
                return super.getSelectedRowCount();
        } catch (Exception ex) {
        }
        if (selectionModel != null) {
            int iMin = selectionModel.getMinSelectionIndex();
            int iMax = selectionModel.getMaxSelectionIndex();
            int count = 0;
            // With no selection, min and max are -1. isSelectedIndex(-1) is false, so the count is
            // 0.
            for (int i = iMin; i <= iMax; i++) {
                if (selectionModel.isSelectedIndex(i) 
                        && getRowHeight(i) > 0) {
                    count++;
                }
            }
            return count;
        }
        return 0;
    }
    
    // leaves out columns with width 0
    @Override
    public int[] getSelectedColumns() {
        int[] cols = super.getSelectedColumns();
        if(cols.length>0){
            int j = 0;
            TableColumnModel tcm = getColumnModel();
            // Zero-width columns are packed out the same way as hidden rows.
            for (int i = 0, col; i < cols.length;) {
                col = cols[i++];
                if (tcm.getColumn(col).getWidth() > 0) {
                    if(j<i) cols[j] = col;
                    j++;
                }
            }
            if (j < cols.length) {
                int[] rv = new int[j];
                System.arraycopy(cols, 0, rv, 0, j);
                cols = rv;
            }
        }
        return cols;
    }
    
    @Override
    public int getSelectedColumn() {
        int col = super.getSelectedColumn();
        if(col>=0&&getColumnModel().getColumn(col).getWidth() == 0)
            col=-1;
        return col;
    }

    @Override
    public int getSelectedColumnCount() {
        TableColumnModel tcm = getColumnModel();
        ListSelectionModel lsm = getColumnModel().getSelectionModel();
        if (lsm != null) {
            int iMin = lsm.getMinSelectionIndex();
            int iMax = lsm.getMaxSelectionIndex();
            int count = 0;
            for (int i = iMin; i <= iMax; i++) {
                if (lsm.isSelectedIndex(i) && 
                        tcm.getColumn(i).getWidth() > 0) {
                    count++;
                }
            }
            return count;
        }
        return 0;
    }
    
}
