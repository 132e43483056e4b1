package com.solrinix.swing;

import java.util.EventListener;

import javax.swing.table.TableModel;

/**
 * Called with both the old and the new value of a cell. Any exception thrown is passed on to the
 * caller.
 */
public interface CellEditorListener extends EventListener{
  /**
   *
   * @param model TableModel
   * @param oldValue Object
   * @param rowNoShown int
   * @param columnNoShown int
   * @param newValue Object
   * @throws Exception
   */
  public void setValueAt(TableModel model,Object oldValue,int rowNoShown,int columnNoShown,Object newValue)throws Exception;
}
