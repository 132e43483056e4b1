/*
 * Text field that selects all its text on gaining focus. On losing focus, it replaces its trimmed
 * text with what ZCToolKits.formatString returns for the configured length.
 */
package com.solrinix.swing;

import com.solrinix.util.ZCToolKits;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

public class CodeNoField extends JTextField{
  int formatLength=0;

  public CodeNoField(int formatLength) {
    this(10,formatLength);
  }

  public CodeNoField(int columns, int formatLength) {
    super(columns);
    this.formatLength=formatLength;
    this.jbInit();
  }

  private void jbInit(){
    this.addFocusListener(new FocusAdapter(){
      public void focusLost(FocusEvent e) {
        setText(ZCToolKits.formatString(getText().trim(),formatLength));
      }
      public void focusGained(FocusEvent e) {
        selectAll();
      }
    });
  }

}
