/*
 * Document that keeps its text a number between min and max with at most scale decimals. Each
 * insert is checked against the whole text it would produce, and a rejected insert beeps and
 * changes nothing. A lone - or . is let through so the user can keep typing.
 */
package com.solrinix.swing;

import java.awt.Toolkit;
import java.math.BigDecimal;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * <p>Description: 使用：new DoubleDocument(30)
推荐使用ZCDoubleTextField
 */
public class DoubleDocument
    extends PlainDocument {

    /**
     * With these defaults and an unlimited scale, any finite number up to Double.MAX_VALUE passes.
     */
    private double min = Double.NEGATIVE_INFINITY, max = Double.MAX_VALUE;
    private int scale = Integer.MAX_VALUE;


    public void setScale(int newScale){
      // A negative scale throws IllegalArgumentException; 0 allows integers only.
      if(newScale<0)
        throw new IllegalArgumentException();
      this.scale=newScale;
    }
    public DoubleDocument(int scale) {
      this(Double.NEGATIVE_INFINITY,Double.MAX_VALUE,scale);
    }

    public DoubleDocument() {
    }
    public int getScale(){
      return scale;
    }
    public DoubleDocument( double minValue,double maxValue,int scale) {
        this.setMin(minValue);
        this.setScale(scale);
        this.setMax(maxValue);
    }
    public DoubleDocument( double minValue,int scale) {
      this(minValue,Double.MAX_VALUE,scale);
    }
    public void insertString(int offs, String str, AttributeSet a) throws
        BadLocationException {
        if (str == null) {
            return;
        }
        str=str.trim();
        if(str.length()<1)
          return;
        String proposedResult = null;

        int currLen = this.getLength();
        if (currLen == 0) {
            proposedResult = str;
        }
        else {
            // The candidate is built by inserting at offs into the current text, so validation
            // sees the final result; e.g. inserting 5 at offset 1 of 12 checks 152.
            StringBuffer currentBuffer = new StringBuffer(super.getText(0,currLen));
            currentBuffer.insert(offs, str);
            proposedResult = currentBuffer.toString();
        }
        try {

          //拒绝数字(f结尾,或d结尾)
          str=str.toLowerCase().replace('f',' ').trim().replace('d',' ').trim();
          BigDecimal d=this.parse(proposedResult);
          // Too many decimals: into an empty document the value is rounded half-up to scale and
          // that text is inserted, e.g. 3.14159 with scale 2 inserts 3.14. Into existing text the
          // insert is refused.
          if(d!=null&&d.scale()>scale){
            if(currLen!=0)
              throw new Exception();  //拒绝输入
            d= d.setScale(scale, BigDecimal.ROUND_HALF_UP); //去先填入的值
            str=d.toPlainString(); //覆盖要插入的值
          }
          super.insertString(offs, str, a);
        }

        catch (Exception e) {
            Toolkit.getDefaultToolkit().beep();
        }
    }

    private BigDecimal parse(String proposedResult) throws
        NumberFormatException {
      //捕捉特殊字符 - . 不要解析(resullt ) 否则NumberFormatException
      int length=proposedResult.length();
      // When min is below zero, a leading - is allowed and min bounds the value; otherwise the
      // lower bound checked is zero, not min.
      boolean litterZero=min<0?true:false;
      // A lone - (when negatives are allowed) or a lone . (when scale is positive) returns null so
      // typing can continue.
      if((length==1&&((proposedResult.startsWith("-")&&litterZero)||scale>0&&proposedResult.startsWith(".")))){
          return null;
      }
      BigDecimal value=new BigDecimal(proposedResult);
      double dblValue=value.doubleValue();
      boolean toolSmall=litterZero?(dblValue <min):
                                    dblValue <0;
      // Out-of-range values throw NumberFormatException, which insertString turns into a beep.
      if(dblValue > max||toolSmall)
        throw new NumberFormatException();
    return value;
  }

    public void setMax(double maxValue) {
        this.max = maxValue;
    }

    public double getMax() {
        return max;
    }

    public void setMin(double minValue) {
        this.min = minValue;
    }

    public double getMin() {
        return min;
    }

}
