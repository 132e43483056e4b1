/*
 * Adds an integer right identifier to a Swing check box and lets the arrow keys move focus among
 * the components of its parent. Left and Up step backward, while Right and Down step forward. The
 * step wraps once past either end, and if no sibling can take focus it hands on a Tab or Shift+Tab
 * press.
 */
package com.solrinix.purview.client;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBox;

/**
 * 此组件增加了权限标识
 */
public class IdentifyCheckBox extends JCheckBox {
    private int identify;

    public IdentifyCheckBox() {
        super();
    }

    public IdentifyCheckBox(String text) {
        super(text);
    }

    public int getIdentify() {
        return identify;
    }

    public void setIdentify(int identify) {
        this.identify = identify;
    }
    //处理上下左右
    protected void processKeyEvent(KeyEvent e) {
        int code=e.getKeyCode();
        // Only an unmodified press of an arrow key (VK_LEFT to VK_DOWN, a contiguous range) moves
        // focus, and the event still reaches normal check box handling afterwards.
        if(e.getModifiers()==0)
            if(e.getID()==KeyEvent.KEY_PRESSED)
                if(code>=KeyEvent.VK_LEFT&&code<=KeyEvent.VK_DOWN)
                    retSibleRequestFocus(code==KeyEvent.VK_LEFT||code==KeyEvent.VK_UP?-1:1);
        super.processKeyEvent(e);
    }
    public void retSibleRequestFocus(int cremental) {
        Container parent=getParent();
        if(parent!=null){
           Component sible;
           Component[]sibles=parent.getComponents();
           int i;
           for(i=0;i<sibles.length;i++){
               if(sibles[i]==this)
                   break;
           }
           // For example, with three siblings, this box at index 2 and a step of 1, i becomes 3
           // and wraps to 0, so the scan tries 0, 1 and 2.
           i+=cremental;
           if(i<0)
               i=sibles.length-1;
           else if(i>=sibles.length)
               i=0;
           for(;i<sibles.length&&i>=0;i+=cremental){
               sible=sibles[i];
               if(sible.isVisible()&&sible.isEnabled()&&sible.isFocusTraversable()){
                   sible.requestFocus();
                   break;
               }
           }
           // The scan ran off an end with no visible, enabled and focusable sibling, so a Tab
           // press (Shift+Tab when moving backward) goes to this box's own key handling.
           if(i<0||i>=sibles.length)
               processKeyEvent(new KeyEvent(this,KeyEvent.KEY_PRESSED,1,cremental>0?0:KeyEvent.SHIFT_MASK,KeyEvent.VK_TAB));
        }
    }

}
