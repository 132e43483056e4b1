/*
 * Presents an editable two-column table of identifiers and integer debug levels and sends the
 * edited rows to the server on save. The constructor loads and sorts the caller's rows, jbInit
 * builds the panel around the table, and save commits whatever getNewData returns.
 */
package com.ralvolor.wcs.client;

import com.solrinix.client.SecureAccesser;
import com.solrinix.frame.client.EditPaneRoot;
import com.solrinix.swing.OrderableTable;
import com.solrinix.swing.RWTableModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class DebugLevelPane extends EditPaneRoot
{
  RWTableModel tm = new RWTableModel(new Object[] { "设备/系统代号", "调试级别"}, 2);

  OrderableTable table = new OrderableTable(tm);

  public DebugLevelPane(Vector dataInTable)
  {
    tm.setDataVector(dataInTable);

    this.table.sortColumnOnModel(0);

    // Only the level column accepts edits, and its Integer class makes the table treat entries as
    // whole numbers.
    this.tm.setCellEditable(1, true);
    this.tm.setColumnClass(1, Integer.class);

    // Clamps the visible height to 5..15 rows: 3 rows still show 5, while 40 rows show 15 and
    // scroll.
    table.setVisibleRowCount(Math.min(15, Math.max(5, tm.getRowCount())));
  }

  public boolean save(AbstractButton cmdSave)
  {
    return SecureAccesser.isSuccess(JkPlatform.commitRequest(7, getNewData()), this);
  }

  protected JPanel jbInit(AbstractButton cmdSave)
  {
    JPanel f = new JPanel(new BorderLayout());
    f.setBorder(BorderFactory.createRaisedBevelBorder());
    f.add(new JLabel("提示：“调试级别”的数值越大，调试输出内容越丰富"), "North");

    f.add(new JScrollPane(this.table));
    this.table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

    table.setFont(table.getFont().deriveFont(14f));
    Dimension prefSize = table.getPreferredSize();
    if (prefSize.height < 50)
    {
      prefSize.height = 50;
      table.setPreferredSize(prefSize);
    }

    return f;
  }

  protected Object getNewData()
  {
    // An active cell edit is committed first so the value being typed reaches the returned vector.
    table.endCellEditing();
    return this.tm.getDataVector();
  }
}
