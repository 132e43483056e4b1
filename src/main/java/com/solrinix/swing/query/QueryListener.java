package com.solrinix.swing.query;

public interface QueryListener {
  /**
   * 查询事件回调
   * @param event QueryEvent
   */
  public void query(QueryEvent event);
}
