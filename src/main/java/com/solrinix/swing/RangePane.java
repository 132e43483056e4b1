/*
 * Range editor with start and end fields and a label between them, which reads and writes the
 * range as one string and checks numeric order. getValue joins the trimmed fields with the trimmed
 * label text, and setRangeValue splits such a string back, so the label text also serves as the
 * separator. isDataValid compares the two ends only when both fields use DoubleDocument or both
 * use IntegerDocument. The grid layout is set once, and setLayout ignores later calls.
 */
package com.solrinix.swing;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.Document;

public final class RangePane
    extends JPanel
    implements ValidChecker {

  private final JTextField[] txt = new JTextField[2];
  private JLabel toLabel = null;

  public RangePane(Document[] doc) {
    // Fewer than two documents are rejected; any extras are ignored.
    if (doc == null || doc.length < 2) {
      throw new IllegalArgumentException("doc is null or doc.length<2");
    }
    txt[0] = new JTextField(doc[0], null, 6);
    txt[1] = new JTextField(doc[1], null, 6);
    constuctInterface();

  }

  public RangePane(JTextField[] txtField) {
    if (txtField == null || txtField.length < 2) {
      throw new IllegalArgumentException("txtField is null or txtField.length<2");
    }
    txt[0] = txtField[0];
    txt[1] = txtField[1];
    constuctInterface();
  }

  private void constuctInterface() {
    // super.setLayout is used because the overridden setLayout does nothing.
    super.setLayout(new GridBagLayout());
    add(txt[0], new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
                                       , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                       new Insets(0, 0, 0, 0), 1, 0));

    // The label text also serves as the separator for getValue and setRangeValue, so
    // setToLabelText changes both.
    add(toLabel = new JLabel("  -  "), new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
        , GridBagConstraints.WEST, GridBagConstraints.NONE,
        new Insets(0, 10, 0, 10), 0, 0));
    add(txt[1], new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0
                                       , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                       new Insets(0, 0, 0, 0), 1, 0));
  }

  public void setLayout(LayoutManager mgr) {
  }

  /**
   *
   * @param newTxt String
   */
  public void setToLabelText(String newTxt) {
    toLabel.setText(newTxt);
  }

  /**
   *
   * @param newTxt String[]
   */
  public void setValue(String[] newTxt) {
    if (newTxt == null || newTxt.length < 2) {
      return;
    }
    txt[0].setText(newTxt[0]);
    txt[1].setText(newTxt[1]);
  }

  public void setRangeValue(String newRangeTxt) {
    if(newRangeTxt==null){
      return;
    }
    // Splits at the first separator after a leading sign, of any separator length. "1-5" gives
    // "1" and "5"; "-3-5" gives "-3" and "5"; "-5" gives "" and "5"; "--5" gives "" and "-5".
    String sep=toLabel.getText().trim();
    // A separator doubled at the start, as in "--5", is matched from position 0, giving an empty
    // first piece.
    int indx=newRangeTxt.indexOf(sep, newRangeTxt.startsWith(sep+sep)?0:1);
    // Otherwise the fallback searches from 0, e.g. "-" alone gives "" and "".
    if(indx==-1){
      indx=newRangeTxt.indexOf(sep);
    }
    // A string with no separator leaves both fields unchanged.
    if(indx==-1){
      return;
    }
    setValue(new String[]{newRangeTxt.substring(0,indx),
             newRangeTxt.substring(indx+sep.length())});
  }
  /**
   * 两边都为空时返回空串
   * @return String
   */
  public String getValue() {
    String start = txt[0].getText().trim();
    String end = txt[1].getText().trim();

    if (start.length() == 0 && end.length() == 0) {
      return "";
    }
    // Example: "1" and "5" with label "  -  " give "1-5"; with one side empty the result is "-5"
    // or "1-".
    return  start + toLabel.getText().trim() + end;
  }

  public boolean isDataValid() {
    String start = txt[0].getText().trim();
    String end = txt[1].getText().trim();

    Document[] doc = new Document[] {
        txt[0].getDocument(), txt[1].getDocument()};
    try {
      // Only a matching pair of numeric documents is compared; mixed or other documents always
      // count as valid. Example: "10" to "9" is invalid, "9" to "10" is valid.
      if (doc[0] instanceof DoubleDocument &&
          doc[1] instanceof DoubleDocument) {
        if (Double.parseDouble(start)
            > Double.parseDouble(end)) {
          return false;
        }
        else {
          return true;
        }
      }
      else if (doc[0] instanceof IntegerDocument &&
               doc[1] instanceof IntegerDocument) {
        if (Double.parseDouble(start)
            > Double.parseDouble(end)) {
          return false;
        }
        else {
          return true;
        }
      }
      else {
        return true;
      }
    }
    catch (Exception ex) {
      // A field that fails to parse, such as an empty one, counts as valid, so half-open ranges
      // pass.
      return true;
    }
  }

  public String getMessage() {
    // Null means there is no error to report.
    return isDataValid() ? null : "起始值大于终止值";
  }

  public void setEnabled(boolean yes) {
    // Passes the state on to the label and both fields, which JPanel.setEnabled alone doesn't do.
    super.setEnabled(yes);
    toLabel.setEnabled(yes);
    txt[0].setEnabled(yes);
    txt[1].setEnabled(yes);
  }
}
