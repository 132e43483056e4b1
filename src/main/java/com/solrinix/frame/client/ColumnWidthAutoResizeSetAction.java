/*
 * Switches automatic column width on the enclosing MainPaneRoot from a checkbox menu item. The
 * item's selected state is passed on as a Boolean, and nothing happens outside a MainPaneRoot.
 */
package com.solrinix.frame.client;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBoxMenuItem;

/**
 * <p>Description: （只用于改变主面板表格的显示模式）：自动调整列宽/自动填满剩余空间行为</p>
 */

class ColumnWidthAutoResizeSetAction implements ItemListener {

  public static ItemListener getInstance() {
    return new ColumnWidthAutoResizeSetAction();
  }

  public void itemStateChanged(ItemEvent e) {
    MainPaneRoot mainPane = (MainPaneRoot) ColoumnVisibleSetAction.
        getAncestorOfClass(MainPaneRoot.class, (Component) e.getSource());
    if (mainPane == null)
      return;
    // The event source must be a JCheckBoxMenuItem, or the cast fails.
    boolean autoColumnResize = ( (JCheckBoxMenuItem) e.getSource()).isSelected();
    mainPane.setColumnWidthAutoResize( autoColumnResize ? Boolean.TRUE : Boolean.FALSE);
  }
}
