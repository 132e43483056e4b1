/*
 * Range input with a from field, a label and a to field, whose contents become a SQL condition
 * fragment and a short readable text. The GridBagLayout is set once in constuctInterface, and
 * setLayout is overridden to do nothing so later calls can't replace it. getSQLString,
 * getSQLStringDescription and getRange read the trimmed text of both fields at call time. nullable
 * decides what an empty range means in SQL. The operation combo offers only ">=", and setOperation
 * ignores its argument.
 */
package com.solrinix.swing;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.FocusListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public final class RangeIndxPane
    extends JPanel {

  private final JTextComponent[] txt = new JTextComponent[2];
  private JLabel toLabel = null;
  public final static String GREATER_EQUAL=">=";
  private final JComboBox operations=new JComboBox(new String[]{GREATER_EQUAL});
  private boolean nullable=true;//两边都为空时是否查询空值,true:查空值,false:什么都不查
  public RangeIndxPane(Document[] doc) {
    // Both fields are six columns wide and use the given documents; doc needs at least two
    // entries.
    this(new JTextField(doc[0],null,6),new JTextField(doc[1],null,6));
  }
  /**
   *
   * @param txtField JTextField[]
   */
  public RangeIndxPane(JTextField[] txtField) {
    this(txtField[0],txtField[1]);
  }
 public RangeIndxPane(JTextField from,JTextField to) {

   // The methods below use both fields without null checks.
   if (from == null || to == null) {
      throw new IllegalArgumentException("Argment from or to is null");
    }
    txt[0] = from;
    txt[1] = to;
   constuctInterface();

  }
  /**
   *
   */
  private void constuctInterface() {
    // super.setLayout is needed because this class's setLayout ignores calls.
    super.setLayout(new GridBagLayout());
    // Grid columns 1 to 3 hold from, label and to; both fields have weight 1.0 and share extra
    // width, while the label keeps its width with 10-pixel gaps.
    add(txt[0], new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                                       , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                       new Insets(0, 0, 0, 0), 1, 0));

    add(toLabel = new JLabel(" 至 "), new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
        , GridBagConstraints.WEST, GridBagConstraints.NONE,
        new Insets(0, 10, 0, 10), 0, 0));
    add(txt[1], new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0
                                       , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                       new Insets(0, 0, 0, 0), 1, 0));
  }

  /**
   * Ignores every call, including the one made by JPanel's constructor, so the grid layout stays.
   */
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

  /**
   * 返回SQL语言表示的条件字符串
   * @return String
   */
  public String getSQLString() {
    // Returns a condition to put after a column name. Both empty gives " IS NULL", or "" when
    // nullable is false; only to "9" gives <='9'; only from "1" gives >='1'; "5" and "5" give
    // ='5'; "1" and "9" give BETWEEN '1' AND '9'. Values are always quoted as string literals.
    String start = txt[0].getText().trim();
    String end = txt[1].getText().trim();

    if (start.length() == 0) {
      if (end.length() == 0) {
        return (nullable)?" IS NULL":"";
      }
      else {
        return "<='" + quote(end) + '\'';
      }
    }
    else { //start > 0
      if (end.length() == 0) {
        return ">='" + quote(start) + '\'';
      }
    }

    if (start.equals(end)) { // at this point,start and end > 0
      return "='" + quote(start) +
          '\'';
    }
    else {
      return " BETWEEN '" +
          quote(start) +
          '\'' + " AND '" +
          quote(end) +
          '\'';
    }
  }

  // 转义单引号,用于SQL字符串常量
  private static String quote(String s) {
    // Doubles each single quote, so it's becomes it''s.
    return s.replace("'", "''");
  }

  /**
   * Same cases as getSQLString in readable form, e.g. "≥1" or "1 ～ 9". Equal ends give "5 ～ 5",
   * and both empty give "为空" whatever nullable is.
   */
  public String  getSQLStringDescription(){
    String start = txt[0].getText().trim();
    String end = txt[1].getText().trim();

    if (start.length() == 0) {
      if (end.length() == 0) {
        return "为空";
      }
      else {
        return "≤"+end;
      }
    }
    else { //start > 0
      if (end.length() == 0) {
        return "≥"+start;
      }
    }
    return  start + " ～ " +
          end ;
  }
  /**
   * Ignored; the only operation is GREATER_EQUAL.
   */
  public void setOperation(String operation) {
  }
  public String getOperation() {
    return GREATER_EQUAL;
  }
  public JComboBox  getOperationComp(){
    return operations;
  }
  /**
   *
   * @return String[]
   */
  public String[] getRange() {
    // rel is fixed at 0, so the result is always {trimmed from, trimmed to}; an empty field gives
    // an empty string, never null.
    String str=txt[0].getText().trim();
    int rel=0;
    return new String[] {
        (rel==0 || str.length()==0)?str:null, rel==0? txt[1].getText().trim():str};
  }

  public void addFocusListener(FocusListener fl) {
    // txt is still null if this runs during the JPanel constructor, before field initializers;
    // listeners go to the two fields, not the panel.
    if(txt!=null){
      txt[0].addFocusListener(fl);
      txt[1].addFocusListener(fl);
    }
  }

  public void removeFocusListener(FocusListener fl) {
    if(txt!=null){
      txt[0].removeFocusListener(fl);
      txt[1].removeFocusListener(fl);
    }
  }
  public boolean isNullable(){
    return nullable;
  }
  public void setNullable(boolean yes){
    this.nullable=yes;
  }

  }
