/*
 * Input verifier that calls a component's isDataValid by reflection and marks a failing component
 * with a red line inside its border. The saved border and the borderChanged flag belong to one
 * verifier instance, so each instance serves one component at a time.
 */
package com.solrinix.swing;

import java.awt.Color;
import java.lang.reflect.Method;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;

public class RangeVerifier extends InputVerifier{

  private Border old;
  private boolean borderChanged;
  public RangeVerifier() {
  }

  public boolean shouldYieldFocus(JComponent input) {
    boolean valid = verify(input);
    // The border is saved and wrapped only on the first failure, and restored on the first success
    // after it.
    if (!valid && !borderChanged) {
      old = input.getBorder();
      borderChanged=true;
      input.setBorder(new CompoundBorder(input.getBorder(),new LineBorder(Color.red)));
    }
    else if(valid && borderChanged){
      input.setBorder(old);
      borderChanged=false;
      old=null;
    }
    return valid;
  }

  public boolean verify(JComponent input) {
    try {
      // A component without a public no-argument isDataValid, or any failure while calling it,
      // counts as valid.
      Method m = input.getClass().getMethod("isDataValid", null);
      return ( (Boolean) m.invoke(input, null)).booleanValue();
    }
    catch (Throwable ex) {
      return true;
    }
  }
}
