/*
 * Evaluates arithmetic formulas over text fields. A pattern such as %0*%1 is parsed once into a
 * tree, where %n stands for the text of the n-th operand field, and the result field is refilled
 * whenever an operand's accessible text changes. Parcer is a recursive-descent parser (expr, term,
 * factor) that pushes numbers, placeholder indexes and OperationNode objects on a stack;
 * OperationNode evaluates the finished tree with BigDecimal. bound must run before the instance
 * calculate, since that method reads the fields and the tree bound sets. The static calculate
 * evaluates a standalone expression without any fields.
 */
package com.solrinix.swing;

import com.solrinix.util.StringKit;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Stack;

import javax.swing.JTextField;

public class Calculator implements PropertyChangeListener{
    /**
     * Operand fields; the field at index i is what %i refers to in the pattern.
     */
    private JTextField [] oprs;
    private JTextField result;
    private OperationNode root;
    /**
    * 运算结果小数点后的0,如果被true,截断了(幅员,公式等)
    */
    public boolean truncateZeroAfterDecimalPoint=true;

    /**
     * A pattern that fails to parse is only printed to standard error, and no tree is kept.
     */
    public Calculator(JTextField[] p_oprs, JTextField result,String pattern) {
        try{
          bound(p_oprs,result,pattern);
        }catch(ParseException ex){
          System.err.println(ex);
        }
    }

    public Calculator() {
    }

    /**
     * Passing nulls detaches this listener from every operand field and drops the tree.
     */
    public void destroy(){
        try {
          bound(null,null,null);
        }
        catch (ParseException ex) {
        }
    }
    /**
     * Listeners are moved from the old fields to the new ones before parsing, so even after a
     * ParseException the new fields stay listened to. When both operands and result are set, the
     * result is computed at once.
     */
    public void bound(JTextField [] p_oprs,JTextField result,String pattern) throws ParseException{
      JTextField[] old=this.oprs;
      this.oprs=p_oprs;
      this.result=result;
      if(old!=null)
        for(int i=0;i<old.length;i++)
          old[i].getAccessibleContext().removePropertyChangeListener(this);
      if(p_oprs !=null)
        for(int i=0;i<p_oprs.length;i++)
          p_oprs[i].getAccessibleContext().addPropertyChangeListener(this);
      if(pattern==null){
        this.root =null;
        return;
      }
      this.root =new Parcer(pattern).parce();
      if(this.oprs!=null&&this.result!=null)
          calculate();
    }

    /**
     * Shortcut for a calculator whose result is opr1 times opr2.
     */
    public Calculator(JTextField opr1,JTextField opr2, JTextField result) {
      this(new JTextField[]{opr1,opr2},result,"%0*%1");
    }
    public static Number calculate(String expr) throws ParseException{
      if(expr==null||expr.length()==0)
        return null;
      OperationNode root=new Parcer(expr).parce();
      return root.getValue(null);
    }
    /**
     * A blank operand clears the result field and returns null without evaluating anything.
     */
    public Number calculate(){
      Object[] operators=new Object[this.oprs.length];
      for(int i=0;i<operators.length;i++){
        String txt=this.oprs[i].getText().trim();
        if(txt.length()==0){
          // Swing documents throw IllegalStateException when mutated during their own
          // notification; that case is ignored here.
          if(this.result.getText().length()>0)  //清空以前的
            try{ this.result.setText("");
            }catch(IllegalStateException ex){}
          return null;
        }
        operators[i]=txt;
      }
      Number ret=this.root.getValue(operators);
      String strResult;
      if(ret==null)
        strResult="";
      else if(ret instanceof BigDecimal){
       if(this.result instanceof ZCDoubleTextField){  //尝试限定接收的小数后的位数
          BigDecimal ret2=(BigDecimal)ret;
          // The result is rounded half-up to the field's scale only when it carries more decimals;
          // e.g. 2.345 with scale 2 becomes 2.35.
          int targetScale=((ZCDoubleTextField)result).getScale();
          if(ret2.scale()>targetScale)
            ret=ret2.setScale(targetScale,BigDecimal.ROUND_HALF_UP);
          if(this.truncateZeroAfterDecimalPoint)  //abc.00 截断为:abc
            strResult=StringKit.toString((BigDecimal)ret,false);
          else
            strResult=((BigDecimal)ret).toPlainString();
        }else //不截断
          strResult=StringKit.toString((BigDecimal)ret,!this.truncateZeroAfterDecimalPoint);
      }else
        strResult=ret.toString();
      String old=this.result.getText();
      // If the texts differ but parse to the same double, e.g. old 2.50 and new 2.5, the field is
      // left as it is.
      if(!old.equals(strResult)){  //强制显示strResult
        if(old.length()==0||strResult.length()==0)
          this.result.setText(strResult);
        else{
          //同一个数不同显示
          double valOld=Double.parseDouble(old);
          double valNew=Double.parseDouble(strResult);
          if(valOld!=valNew) //maybe trunc.
            this.result.setText(strResult);
        }
      }
      return ret;
    }
 static class Parcer {
    /**
     * Token codes sit above 255 so they never clash with single-character tokens, which lexan
     * returns as their own character code.
     */
    private static final  int NUM = 256, DONE = 260, ID = 259;

    /**
     * The current token; the parsing methods consume it through match.
     */
    private int lookahead = 0;
    private int index = 0;
    private final char[] input;
    private String tokenVal = null;
    /**
     * Operand stack. emit pushes leaves and folds the top two entries into an OperationNode for
     * each operator, so after a successful parse one item remains.
     */
    private final Stack parseTree = new Stack();
    Parcer(String expr) {
      this.input = expr.toCharArray();
    }
    static final int EOF=-1;
    int getChar() {
      if (index >= this.input.length)
        return EOF;
      return this.input[index++];
    }

    void ungetChar() {
      index--;
    }
    /**
     * Reads digits, plus at most one dot when canBeFloat, and puts back the first character that
     * does not fit. E.g. on 12.5.3 it returns 12.5 and leaves the index on the second dot. At end
     * of input nothing was consumed, so nothing is put back.
     */
    String readNum(boolean canBeFloat) {
      int t;
      StringBuffer buf=new StringBuffer();
      int p=0;
      boolean foundDot=false;
      do  {
        t=this.getChar();
        if(Character.isDigit(t)){
         buf.append((char)t);
         continue;
        }
        if(canBeFloat&&t=='.'&&!foundDot){
          foundDot=true;
          buf.append((char)t);
        }else
          break;
      }while(true);
      if (t != EOF) //can't read other
          this.ungetChar();
      return buf.toString();
    }
    /**
     * Skips blanks, then returns one of: NUM with the digits in tokenVal; ID with the digits after
     * % in tokenVal; DONE at end of input; or the character itself as its token.
     */
    int lexan(){
       int t;
      do {
         t = this.getChar();
      }
      while (t == ' ' || t == '\t' || t == '\n');
      //isa NUM
      if (Character.isDigit((char)t)) {
        this.ungetChar();
        this.tokenVal =this.readNum(true);
        return this.NUM;
      }else if (t == '%'){ //选择操作数
        this.tokenVal =this.readNum(false);
        return ID;
      }else if (t==EOF)
        return DONE;
      this.tokenVal=null;
      return t;
    }
    /**
     * If the whole input is one number or placeholder, the stack holds a bare BigDecimal or Byte.
     * That value is wrapped as the left operand of a node with no operator, so getValue can still
     * return it.
     */
    OperationNode parce() throws ParseException{
       this.lookahead = this.lexan();
       this.expr();
       // Tokens left after a complete expression, such as the ) in 1+2), raise ParseException.
       if (this.lookahead != DONE)
         this.error("\u4e0d\u53ef\u8bc6\u522b\u7b26\u53f7:"+((char)this.lookahead));
       Object ret=this.parseTree.pop();
       if(ret instanceof OperationNode)
         return (OperationNode)ret;
       OperationNode root=new  OperationNode();
       root.setLeft(ret);
       return root;
    }

    /**
     * Folds + and - left-associatively over terms, so 8-3-2 builds ((8-3)-2) = 3. term does the
     * same for * and /, which gives them higher precedence.
     */
    void expr() throws ParseException{
       int t;
       this.term();
       while (true) {
         switch (this.lookahead) {
           case '+':
           case '-':
             t = this.lookahead;
             this.match(this.lookahead);
             this.term();
             this.emit(t, null);

             continue;
           default:
             return;
         }
       }
    }

    void term() throws ParseException{
       int t;
       this.factor();
       while (true) {
         switch (this.lookahead) {
           case '*':
           case '/':
             t = this.lookahead;
             this.match(this.lookahead);
             this.factor();
             this.emit(t, null);
             continue;
           default:
             return;
         }
       }
    }

    /**
     * Accepts a parenthesized expression, a number or a placeholder; anything else raises
     * ParseException.
     */
    void factor() throws ParseException{
      switch (this.lookahead) {
         case '(':
             this.match('(');
             expr();
             this.match(')');
             break;
         case NUM:
             this.emit(NUM, this.tokenVal);
            this.match(NUM);
            break;
          case ID:
            this.emit(ID, this.tokenVal);
            this.match(ID);
            break;
          case DONE:
             this.error("\u7f3a\u5c11\u64cd\u4f5c\u7b26");
         default:
             this.error("\u4e0d\u53ef\u8bc6\u522b\u7b26\u53f7:"+((char)this.lookahead));
       }
    }

    void match(int t) throws ParseException{
      if (this.lookahead == t) {
        this.lookahead = this.lexan();
      }
      else
        this.error("\u7f3a\u5c11\u5b57\u7b26\uff1a"+((char)t));
    }

    void emit(int token, String tokenVal) {
      switch (token) {
        case '+':
        case '-':
        case '*':
        case '/':{
          // The right operand is popped first because it was pushed last.
          Object right=this.parseTree.pop();
          this.parseTree.push(new OperationNode(this.parseTree.pop(),token,right));
          break;
        }
        case NUM:
          this.parseTree.push(new BigDecimal(tokenVal));
          break;
        case ID:
          // A placeholder index is kept as a Byte so evaluation can tell it apart from a
          // BigDecimal literal.
          this.parseTree.push(new Byte(tokenVal));
          break;
      }
    }

    void error(String err) throws ParseException{
      // The error offset is the scan position, which is already past the token that failed.
      throw new  ParseException (err,this.index);
    }

  }
  /**
   * Tree node whose operands are BigDecimal literals, Byte placeholder indexes or nested nodes;
   * opr 0 marks a node that holds a single operand.
   */
  static class  OperationNode {
    private Object left,right;
    private int opr;

    OperationNode() {
    }
    OperationNode(Object left,int opr,Object right){
      this.setLeft(left);
      this.setOpr(opr);
      this.setRight(right);
    }

    /**
     * Both operands are evaluated first. For any operator, a null operand makes the node's value
     * null, and that null propagates through every enclosing node.
     */
    public Number getValue(Object [] placeHolders){
      BigDecimal L=getOperand(this.getLeft(),placeHolders);
      BigDecimal R=getOperand(this.getRight(),placeHolders);
      if(this.opr==0) //没有具体运算,出现一个 NUM或ID
         return (L!=null)?L:R;
      if(L==null||R==null)
        return null;
      BigDecimal ret;
      switch(this.opr){
        case '+':
          ret=L.add(R);
          break;
        case '*':
          ret=L.multiply(R);
          break;
        case '-':
          ret=L.subtract(R);
          break;
        case '/':  //要看数字是0和浮点数
          // Division goes through double, so e.g. 1/3 becomes a BigDecimal with many
          // binary-derived digits, later cut to the result field's scale. A zero divisor gives
          // null instead of an exception.
          double devider=R.doubleValue();
          if(devider!=0)
            ret=new BigDecimal(L.doubleValue()/devider);
          else
            ret=null;
          break;
        default:
            throw new RuntimeException("\u4e0d\u652f\u6301\u7684\u8fd0\u7b97\u7b26 "+this.opr);
      }
      return ret;
    }
    /**
     * Placeholder n is replaced by the n-th entry of placeHolders. A String there is parsed, and
     * text that is not a number yields null rather than an error.
     */
    private BigDecimal getOperand(Object oprand,Object [] placeHolders){
      oprand=(oprand instanceof OperationNode)?
          ((OperationNode)oprand).getValue(placeHolders):oprand;
      if(oprand instanceof Byte){
        oprand=placeHolders[((Byte)oprand).intValue()];
        if(oprand!=null&&oprand instanceof String){
          try{oprand=new BigDecimal((String)oprand);}catch(Exception exp){oprand=null;}
        }
      }
      return (BigDecimal)oprand;
    }

    /**
     * String operands are converted: a leading % gives a Byte placeholder index, and anything else
     * gives a BigDecimal.
     */
    public void setLeft(Object left) {
      if(left instanceof String)
        this.left = this.getOprByStr((String)left);//使用百分号前缀指示占位符
      else
        this.left = left;
    }
    private Object getOprByStr(String str){
      Object ret;
      if(str.startsWith("%"))  //占位操作数
        ret=new Byte(str.substring(1));
      else
        ret=new BigDecimal(str);
      return ret;
    }
    public Object getLeft() {
      return left;
    }

    public void setOpr(int opr) {
      this.opr = opr;
    }

    public void setRight(Object right) {
      if(right instanceof String)
        this.right = this.getOprByStr((String)right);//使用百分号前缀指示占位符
      else
        this.right = right;
    }

    public Object getRight() {
      return right;
    }
    public String toString(){
      return new StringBuilder("(").append(this.left).append(" ").append((char)
          this.opr).append(" ").append(this.right).append(")").toString();
    }
  }

  /**
   * Recalculates only on AccessibleText changes, and only once a pattern has been parsed.
   */
  public void propertyChange(PropertyChangeEvent evt) {
    if("AccessibleText"!= evt.getPropertyName()||this.root==null)
        return;
    this.calculate();
  }
}
