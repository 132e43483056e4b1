/*
 * Renderer for a row-number column that shows the 1-based row index centred, coloured like the
 * table header unless the row is selected. getInstance creates one shared instance lazily and
 * reuses it for every cell, so colours and font are set again on each call.
 */
package com.solrinix.swing;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

class RowIndexCellRenderer extends DefaultTableCellRenderer {
  static TableCellRenderer single;

  private RowIndexCellRenderer() {
    setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
  }

  public static TableCellRenderer getInstance() {
    return single != null ? single : (single = new RowIndexCellRenderer());
  }

  public Component getTableCellRendererComponent(JTable table,
      Object value,
      boolean isSelected,
      boolean hasFocus,
      int row,
      int column) {
    if (table != null) {
      JTableHeader header = table.getTableHeader();
      // Selected rows, and tables without a header, use the table's selection colours.
      if (header != null && !isSelected) {
        setForeground(header.getForeground());
        setBackground(header.getBackground());
      }
      else {
        setForeground(table.getSelectionForeground());
        setBackground(table.getSelectionBackground());
      }
      setFont(table.getFont());
    }

    // value is ignored; row 0 shows "1".
    setText( (Integer.toString(row + 1)));

    return this;
  }
}
