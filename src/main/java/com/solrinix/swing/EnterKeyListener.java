/*
 * Shared key listener that makes Enter act like Tab. On Enter it dispatches a synthetic Tab key
 * event to the same component, keeping the original modifiers.
 */
package com.solrinix.swing;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

public final class EnterKeyListener extends KeyAdapter{
  public static final KeyAdapter SINGLETON=new EnterKeyListener();
  private EnterKeyListener() {
  }
  public void keyPressed(KeyEvent e) {
    if(e.getKeyCode()==KeyEvent.VK_ENTER){
      Component source=(Component)e.getSource();
      //把Enter事件转换成Tab事件
      source.dispatchEvent(new KeyEvent(source,e.getID(),5L,e.getModifiers(),KeyEvent.VK_TAB));
    }
  }
}
