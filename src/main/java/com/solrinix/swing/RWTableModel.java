/*
 * Table model built on DefaultTableModel. It adds per-column classes and editability, a choice of
 * top or bottom for new rows, and an optional duplicate check on chosen key columns. When
 * checkIndxs is set, addRow, insertRow and addRows pass each row through check before storing it,
 * and addType picks where addRow and addRows(Vector) put rows. columnClasses and columnEditable
 * are refitted whenever the structure changes so they keep matching the column count.
 */
package com.solrinix.swing;

import com.zaldeza.swing.table.SumRowData;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

public class RWTableModel extends DefaultTableModel {
  /**
   * 向表格尾部增加行.
   */
  public static final int ADDBOTTOM = 0;
  /**
   * 向表格顶部增加行.
   */
  public static final int ADDTOP = 1;
  private boolean cellEditable = false; //是否可编辑
  private Vector columnClasses; //各列单元类型
  /**
   * Null turns the duplicate check off.
   */
  private int[] checkIndxs; //检查各个列,如两行的指定列的值相同,不加载该行
  private boolean[] columnEditable; //可编辑列,null:对所有列

  protected int addType; //增加行的位置: ADDTOP或ADDBOTTOM(默认)

  /**
   * The superclass notification runs first, then the side tables are refitted: columnClasses is
   * padded with nulls or cut, and columnEditable is copied into an array of the new length.
   * Example: flags {true,false,true} with 5 columns become {true,false,true,false,false}.
   */
  public void fireTableStructureChanged() {
    super.fireTableStructureChanged();
    int colCnt = getColumnCount();
    if (this.columnClasses != null)
      this.columnClasses.setSize(colCnt);
    boolean[] old = this.columnEditable;
    if (old != null && old.length != colCnt) {
      boolean[] nw = new boolean[colCnt];
      System.arraycopy(columnEditable, 0, nw, 0, Math.min(colCnt, old.length));
      this.columnEditable = nw;
    }
  }

  public void fireTableChanged(TableModelEvent e) {
    // Notifies listeners in registration order; the array stores each listener's class followed by
    // the listener, hence the step of 2.
    Object[] listeners = listenerList.getListenerList();
    for (int i = 0; i < listeners.length; i += 2) {
      if (listeners[i] == TableModelListener.class) {
        ((TableModelListener) listeners[i + 1]).tableChanged(e);
      }
    }
  }

  public RWTableModel() {
    super();
    addType = ADDBOTTOM;
  }

  public RWTableModel(int numRows, int numColumns) {
    super(numRows, numColumns);
    addType = ADDBOTTOM;
  }

  public RWTableModel(Vector columnNames, int numRows) {
    super(columnNames, numRows);
    addType = ADDBOTTOM;
  }

  public RWTableModel(Object[] columnNames, int numRows) {
    super(columnNames, numRows);
    addType = ADDBOTTOM;
  }

  public RWTableModel(Vector data, Vector columnNames) {
    super(data, columnNames);
    addType = ADDBOTTOM;
  }

  public RWTableModel(Object[][] data, Object[] columnNames) {
    super(data, columnNames);
    addType = ADDBOTTOM;
  }

  public boolean isCellEditable(int row, int column) {
    // Rows that are SumRowData are never editable; otherwise a per-column setting, once any
    // exists, overrides the global flag.
    if (this.getRow(row) instanceof SumRowData)
      return false;
    if (columnEditable != null)
      return columnEditable[column];
    else
      return cellEditable;
  }

  public void setCellEditable(boolean editable) {
    this.cellEditable = editable;
    // Dropping the per-column array makes the flag apply to every column again.
    this.columnEditable = null;
  }

  /**
   *
   * @param columnIndx int
   * @param editable boolean
   */
  public void setCellEditable(int columnIndx, boolean editable) {
    if (columnIndx < 0 || columnIndx >= getColumnCount())
      return;
    // The first per-column call creates every flag as false, so all other columns turn
    // non-editable even if setCellEditable(true) was in force.
    if (this.columnEditable == null)
      this.columnEditable = new boolean[getColumnCount()];
    columnEditable[columnIndx] = editable;
  }

  public Class getColumnClass(int columnIndx) {
    Vector cc = columnClasses;
    // A null entry falls back to DefaultTableModel's column class.
    if (cc != null && cc.get(columnIndx) != null)
      return (Class) columnClasses.get(columnIndx);
    else
      return super.getColumnClass(columnIndx);
  }

  public void setColumnClass(int columnIndx, Class c) {
    if (columnIndx < 0 || columnIndx >= getColumnCount())
      return;
    Vector cc = columnClasses;
    if (cc == null) {
      this.columnClasses = cc = new Vector();
      cc.setSize(getColumnCount());
    }
    cc.set(columnIndx, c);
  }

  public void setDataVector(Vector newData) {
    // Old rows are reported deleted while the vector is empty, then the new vector itself is
    // installed, not copied, and reported inserted; null leaves the model empty.
    int countBefore = getRowCount();
    this.dataVector = new Vector(0);
    if (countBefore > 0)
      fireTableRowsDeleted(0, countBefore - 1);
    if (newData != null)
      dataVector = newData;
    newRowsAdded(new TableModelEvent(this, 0, getRowCount() - 1, TableModelEvent.ALL_COLUMNS,
                                     TableModelEvent.INSERT));
  }

  public void setDataVector(Object[][] newData) {
    setDataVector(convertToVector(newData));
  }

  public void setDataVector(Vector newData, Vector columnNames) {
    // Null is swapped for an empty vector before the superclass call.
    if (newData == null)
      newData = new Vector(0);
    super.setDataVector(newData, columnNames);
  }

  public void addRow(Vector rowData) {
    if (getCheckIndxs() != null) {
      if (!check(rowData))
        return;
    }
    // Any addType other than the two constants adds nothing.
    switch (addType) {
      case ADDBOTTOM:
        super.addRow(rowData);
        break;
      case ADDTOP:
        super.insertRow(0, rowData);
        break;
      default:
    }
  }

  public void insertRow(int row, Vector rowData) {
    if (getCheckIndxs() != null) {
      if (!check(rowData))
        return;
    }
    super.insertRow(row, rowData);
  }

  /**
   *
   * @param newData Vector
   * @return boolean
   */
  public boolean check(Vector newData) {
    // Returns false once an existing row equals newData in every checked column; Objects.equals
    // makes two nulls equal. Example: with checkIndxs {0,2} and an existing row [A,x,1], the row
    // [A,y,1] is refused and [A,y,2] is accepted. An empty checkIndxs counts every row as equal,
    // so nothing passes once the table has rows.
    Vector v1;
    boolean addable = true;
    boolean check = true;

    for (int i = 0; i < dataVector.size() && addable; i++) {
      v1 = this.dataVector.get(i);
      //check & add
      check = true;
      for (int j = 0; j < checkIndxs.length && check; j++) {
        if (!Objects.equals(v1.get(checkIndxs[j]), newData.get(checkIndxs[j])))
          check = false;
      }
      addable = !check;
    }
    return addable;
  }

  public void addRows(Vector rows) {
    addRows(rows, this.addType);
  }

  /**
   * 增加行
   * @param rows List 将要增加的
   */
  public void addRows(List rows, int addType) {
    if (rows == null || rows.size() == 0)
      return;

    // Refused rows are removed from the caller's own list, walking backwards so each removal can't
    // shift rows not yet checked. Rows are checked against rows already in the table, not against
    // each other.
    if (getCheckIndxs() != null) { //check
      Vector rowData;
      int i = rows.size() - 1;
      for (; i >= 0; i--) {
        rowData = ( (Vector) rows.get(i));
        if (!check(rowData))
          rows.remove(i);
      }
      if (rows.size() == 0)
        return;
    }

    // Top insertion keeps the given order: [a,b] added over [x] gives [a,b,x], reported as rows 0
    // to 1.
    if (addType == RWTableModel.ADDTOP) {
      this.dataVector.addAll(0, rows);
      newRowsAdded(new TableModelEvent(this, 0, rows.size() - 1,
                                       TableModelEvent.ALL_COLUMNS,
                                       TableModelEvent.INSERT));
    }
    else {
      // Example: 3 existing rows plus 2 new ones are reported as inserted rows 3 to 4.
      int old = getRowCount();
      this.dataVector.addAll(rows);
      newRowsAdded(new TableModelEvent(this, old, getRowCount() - 1,
                                       TableModelEvent.ALL_COLUMNS,
                                       TableModelEvent.INSERT));
    }
  }

  /**
   * 替换已存在的行
   * @param row int
   * @param newRow Vector
   */
  public void replaceRow(int row, Vector newRow) {
    if (newRow == null)
      newRow = new Vector();
    // Mutates the given row: it is padded with nulls or cut to the column count, and a null row
    // becomes all nulls.
    newRow.setSize(getColumnCount());
    dataVector.set(row, newRow);
    fireTableChanged(new TableModelEvent(this, row, row,
                                         TableModelEvent.ALL_COLUMNS));
  }

  public void removeRows(int[] rowIndexes) {
    if (rowIndexes == null || rowIndexes.length < 1)
      return;
    // Sorts the caller's array in place, since the span copy below needs ascending indexes.
    Arrays.sort(rowIndexes);
    synchronized (dataVector) {
      int len = rowIndexes.length;
      int cnt = dataVector.size();
      Vector nw = new Vector(cnt - len);
      // As many indexes as rows clears every row.
      if (len == cnt) {
        setDataVector(nw);
      }
      else {
        // Copies each gap between removed indexes. Example: 6 rows, removing {1,3} copies row 0,
        // then row 2, then rows 4 and 5 after the loop.
        int start = -1;
        int end = 0;
        for (int i = 0; i < len; i++) {
          end = rowIndexes[i];
          if ( (end - start) > 1)
            nw.addAll(dataVector.subList(start + 1, end));
          start = end;
        }
        // end becomes one past the last removed index, and the tail from there is kept.
        if (++end < cnt) {
          nw.addAll(dataVector.subList(end, cnt));
        }
        setDataVector(nw);
      }
    }
  }

  public Vector getRow(int index) {
    // Returns the stored row itself, so changing it changes the model without any event.
    return dataVector.get(index);
  }

  public int[] getCheckIndxs() {
    return checkIndxs;
  }

  public void setCheckIndxs(int[] checkIndxs) {
    this.checkIndxs = checkIndxs;
  }

  public int getAddType() {
    return addType;
  }

  public void setAddType(int addType) {
    this.addType = addType;
  }

  /**
   * 返回数据的复制,各行也被复制
   * @return Vector
   */
  public Vector getDataVectorCopy() {
    // Clones the outer vector and each row, so rows can be edited without touching the model; cell
    // values stay shared, since Vector.clone is shallow.
    Vector dataVector = (Vector) this.dataVector.clone();
    for (int i = dataVector.size() - 1; i >= 0; i--)
      dataVector.set(i, ((Vector) dataVector.get(i)).clone());
    return dataVector;
  }

}
