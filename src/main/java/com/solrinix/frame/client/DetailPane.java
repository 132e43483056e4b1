/*
 * Detail form of MainPaneRoot shown beneath a master table. It adds a titled border, loads data on
 * the calling thread, shows five rows, and relabels the add, modify and delete buttons that are
 * shown. It holds an insert-or-update flag for callers, and it hands out the model's rows either
 * as the live vector or as a copy.
 */
package com.solrinix.frame.client;

import java.awt.Color;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.border.TitledBorder;

public class DetailPane extends MainPaneRoot {

  protected TitledBorder DEFAULT_BORDER = BorderFactory.createTitledBorder(
      BorderFactory.createEtchedBorder(Color.blue,Color.gray),
                                        Messages.getString("DetailPane.borderTitle"));

  /**
   * 如果为true，在关闭编辑框时就执行做插入操作，否则执行更新
   */
  private boolean toInsert;

  /**
   * <p>将表格的列数和标题动态显示
   */
  public DetailPane(Object[] columns, String tableList, boolean[] cmdShowList){
      this(columns, tableList, cmdShowList, "");
  }
  
  public DetailPane(Object[] columns, String tableList, boolean[] cmdShowList,
          String modelID) {
    super(columns, tableList, cmdShowList, modelID);
    setBorder(DEFAULT_BORDER);
    setLoadDataByAnotherThread(false);
    // 按需更改按钮文字
    if (cmdShowList == null || cmdShowList.length <= 1)
      return;
    if (cmdShowList[1] == true)
      cmdText[1] = Messages.getString("DetailPane.addButtonText");

    if (cmdShowList.length <= 2)
      return;
    if (cmdShowList[2] == true)
      cmdText[2] = Messages.getString("DetailPane.modifyButtonText");

    if (cmdShowList.length <= 3)
      return;
    if (cmdShowList[3] == true)
      cmdText[3] = Messages.getString("DetailPane.deleteButtonText");
  }

  protected void init(Object[] columns){
      super.init(columns);
      // Keeps the detail table short; MainDetailPane shows 15 master rows when a detail pane is
      // attached.
      mainTable.setVisibleRowCount(5);
  }

  public void setToInsert(boolean toInsert) {
    this.toInsert = toInsert;
  }

  public void clear() {
	  // Dropping every row also fires the model's change event to listeners.
	  mainTableModel.setRowCount(0);
  }

  public boolean isToInsert() {
    return toInsert;
  }

  protected String getInsertTitle() {
    return Messages.getString("DetailPane.addDialogTitle");
  }

  protected String getUpdateTitle() {
    return Messages.getString("DetailPane.modifyDialogTitle");
  }

  protected String getDeleteTitle() {
    return Messages.getString("DetailPane.sureToDeleteTip");
  }

  /**
   * 返回表格模型的数据向量
   * @return Vector
   */
  public Vector constructedFromTable() {
	  // This is the model's own vector, so changes made through it reach the table without any
	  // model event.
	  return mainTableModel.getDataVector();
  }
  
  public final Vector copyTableData() {
      // Both the outer vector and each row vector are cloned, so rows can be changed
      // independently, while the cell objects stay shared.
      Vector data = (Vector)mainTableModel.getDataVector().clone();
      for(int i=data.size()-1;i>=0;--i){
          data.set(i, ((Vector)data.get(i)).clone());
      }
      return data;
  }

}
