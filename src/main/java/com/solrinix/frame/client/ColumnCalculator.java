/*
 * Keeps a text field showing the sum of chosen columns of a table model. bind registers a TMLImpl
 * listener, and every model event recomputes the total from scratch over all rows and the listed
 * columns. When the model is a DefaultTableModel, rows that TableSumSupport marks as sum rows are
 * left out.
 */
package com.solrinix.frame.client;

import com.zaldeza.swing.table.TableSumSupport;

import java.math.BigDecimal;

import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * <p>Title: 列计算器/公式编辑框</p>
 * 用法：<br>
 * ColumnCalculator.bind(<font color='red'>表格实例</font>, <font color='red'>数值列索引数组</font>, <font color='red'>显示结果的文本框</font>)<br>
 * <p>Description: 监听TableModel的事件，在合计框中显示总计数</p>
 * 只是一种简单的实现方式
 */

public class ColumnCalculator {


  public ColumnCalculator() {
  }

  /**
   * 绑定模型事件
   * @param opr1 表格模型对象
   * @param col int[]
   * @param result JTextField
   */
  public static void bind(TableModel opr1, int[] col, JTextField result) {
    // Each call adds another listener; binding the same model twice leaves two listeners writing
    // to their fields.
    opr1.addTableModelListener(new TMLImpl(col, result));
  }

  public static class TMLImpl implements TableModelListener {
    int[] cols;
    JTextField result;
    TMLImpl(int[] col, JTextField result) {
      this.cols = col;
      this.result = result;
    }
    
    public void tableChanged(TableModelEvent e) {
      TableModel tm = (TableModel) e.getSource();
      // An empty model clears the field.
      if (tm.getRowCount() == 0) {
        result.setText(null);
        return ;
      }
      BigDecimal value = null;
      Object cellValue;
      DefaultTableModel dtm = null;
      if(tm instanceof DefaultTableModel)
          dtm = (DefaultTableModel)tm;
      for (int row = 0; row < tm.getRowCount(); row++){
        for (int col = 0; col < cols.length; col++){
            // The sum-row check runs per cell, so a sum row is skipped in every listed column.
            if(dtm != null && TableSumSupport.isSumRow(dtm, row))
                continue;
          cellValue = tm.getValueAt(row, cols[col]);
          // Null and empty-string cells add nothing.
          if (cellValue == null || cellValue.equals("")) {
            continue;
          }
          // Cells that BigDecimal cannot parse throw and are ignored; for example "3", "abc" and
          // "4.5" give "7.5".
          try{
            if (value == null) {
              value = new BigDecimal(cellValue.toString());
            }
            else{
              if(cellValue instanceof BigDecimal){
                value = value.add((BigDecimal)cellValue);
              }
              else{
                value = value.add(new BigDecimal(cellValue.toString()));
              }
            }
          }catch (Exception ex) {
          }
        }
      }
      // When no cell could be parsed, the field is cleared rather than showing 0.
      result.setText(value != null ? value.toString() : null);
    }
  }
}
