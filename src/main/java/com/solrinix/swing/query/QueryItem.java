package com.solrinix.swing.query;

import com.solrinix.swing.ComboItem;

import java.awt.Component;

public class QueryItem {
 
  private Component component;   			//查询项输入组件
  private ComboItem[] fields;      			//查询项字段名  
  private byte matchPattern=0;      		//查询匹配模式 LEFT_LIKE RIGHT_LIKE EQUAL ... 默认 0
  private int gridWidth = 1;				//针对component的 横向跨度 
  private int gridHeight = 1;				//针对component的 纵向跨度
  private boolean selected = false;			//强制选中，复选框不可取消
  private boolean defaultSelected = false;	//组件默认状态 
  private ExtraCondition extra;				//特殊过滤表达式
  
  /**
   * 匹配模式：LIKE 时按位组合 LEFT_LIKE、RIGHT_LIKE
   */
  public final static byte LEFT_LIKE = 0x0002; //LIKE '%XXX'

  public final static byte RIGHT_LIKE = 0x0001; //LIKE 'XXX%'

  public final static byte BOTH_LIKE = LEFT_LIKE | RIGHT_LIKE; //LIKE '%XXX%'

  public final static byte EQUAL = 0x0000; // '='

  public final static byte IN = 0x0004; //IN

  public final static byte CUSTOMER = 0x0008;//自定义扩展表达式处理

  private boolean hasNullValue = true;//无输入时是否按空值过滤

  private boolean autoAppend = true;

  Component checkComponent=null;

  /**
   * 构造一个查询组件项
   * @param name 显示标签
   * @param component 查询输入组件
   * @param fieldName 关联字段
   */
  public QueryItem(String name, Component component, String fieldName) {
    this(name,component,fieldName,1,1);
  }

  /**
   * 构造一个多字段可选的查询组件项
   * @param fields 可选字段
   * @param component 查询输入组件
   */
  public QueryItem( ComboItem[] fields,Component component) {
    this.component = component;
    gridWidth = 3;
    this.fields=fields;
  }

  /**
   * 构造一个查询组件项
   * @param name 显示标签
   * @param component 查询输入组件
   * @param fieldName 关联字段
   * @param matchPattern 组装SQL时的过滤表达式 <code>byte</code> LEFT_LIKE RIGHT_LIKE 均参照 QueryItem
   */
  public QueryItem(String name, Component component, String fieldName, byte matchPattern) {
    this(name,component,fieldName,1,1, matchPattern);
  }


  public QueryItem(String name, Component component, String fieldName, int gridWidth) {
	    this(name,component,fieldName,gridWidth,1);
	  }

  /**
   * 构造一个查询组件项
   * @param name 显示标签
   * @param component 查询输入组件
   * @param fieldName 关联字段
   * @param gridWidth 横向跨度
   * @param gridHeight 纵向跨度
   * @param matchPattern 组装SQL时的过滤表达式 <code>byte</code> LEFT_LIKE RIGHT_LIKE 均参照 QueryItem
   */
  public QueryItem(String name, Component component,
		  String fieldName, int gridWidth, int gridHeight,
		  byte matchPattern) {
	  
	  this.fields = new ComboItem[] {new ComboItem(fieldName,name)};
	  this.component = component;
	  this.gridWidth = gridWidth;
	  this.gridHeight = gridHeight;
	  this.matchPattern = matchPattern;
  }
  
  
  public QueryItem(String name, Component component, String field, int gridWidth,
    int gridHeight) {
    this(name,component,field,gridWidth,gridHeight,(byte) 0);
  }

  /**
   * getComponent
   *
   * @return Component
   */
  public Component getComponent() {
    return component;
  }

  /**
   * @param newComponent Component
   */
  public void setComponent(Component newComponent) {
	checkStatus();
    component = newComponent;
  }

  private void checkStatus() {
	 if (this.checkComponent != null) {
		 throw new IllegalStateException("Should call this method before this is added to QueryPane");
	 }	  
  }

  /**
   * null not allow
   *
   * @param newLabel String
   */
  public void setLabel(String newLabel) {
	  checkStatus();
	  if (newLabel == null)
		  throw new NullPointerException();
      fields[0].setName(newLabel);
  }

  /**
   * getLabel
   *
   * @return String
   */
  public String getLabel() {
    return (String)fields[0].getName();
  }

  /**
   * 名字兼过滤字段名
   *
   * @param newName String
   */
  public void setName(String newName) {
      fields[0].setId(newName);
  }

  /**
   * 名字兼过滤字段名
   *
   * @return String
   */
  public String getName() {
    return (String)fields[0].getId();
  }

 

  /**
   * setMatchPattern
   *
   * @param newMatchPattern byte
   */
  public void setMatchPattern(byte newMatchPattern) {
    matchPattern = newMatchPattern;
  }

  /**
   * getMatchPattern
   *
   * @return byte
   */
  public byte getMatchPattern() {
    return matchPattern;
  }

  /**
   * setGridWidth
   *
   * @param newGridWidth int
   */
  public void setGridWidth(int newGridWidth) {
	checkStatus();
    if (newGridWidth < 1) {
      throw new IllegalArgumentException("gridWidth < 1");
    }
    gridWidth = newGridWidth;
  }

  /**
   * getGridWidth
   *
   * @return int
   */
  public int getGridWidth() {
    return gridWidth;
  }

  /**
   * setGridHeight
   *
   * @param newGridHeight int
   */
  public void setGridHeight(int newGridHeight) {
	checkStatus();
    if (newGridHeight < 1) {
      throw new IllegalArgumentException("gridHeight < 1");
    }
    gridHeight = newGridHeight;
    
  }

  /**
   * getGridHeight
   *
   * @return int
   */
  public int getGridHeight() {
    return gridHeight;
  }

  /**
   * 设置组件是否强制选中（复选框不可取消）。
   * 与setDefaultSelected(boolean)方法区分开
   * @param selected boolean default false
   */
  public void setSelected(boolean selected) {
	checkStatus();
    this.selected = selected;
  }

  /**
   * @return boolean
   */
  public boolean isSelected() {
    return selected;
  }
  
  /**
   * 设置组件是否默认选取。
   * 与setSelected(boolean)方法区分开
   * @param yes boolean default false
   */
  public void setDefaultSelected(boolean yes) {
		checkStatus();
		this.defaultSelected = yes;
  }

  public boolean isDefaultSelected() {
	  return this.defaultSelected;
  }


  public ExtraCondition getExtra() {
      return extra!=null ? extra : (component instanceof ExtraCondition ? (ExtraCondition)component : null);
  }

  /**
   * set <code>ExtraCondition</code>
   */
  public void setExtra(ExtraCondition extra) {
	this.extra = extra;
  }

  public ComboItem[] getFields(){
	  return fields;
  }

public int getFieldCount() {
	return fields.length;
}

  /**
   * 
   * @return hasNullValue
   */
  public boolean hasNullValue() {
    return hasNullValue;
  }

  /**
   * 设置是否允许null值过滤
   * @param maybe boolean
   */
  public void setHasNullValue(boolean maybe) {
    this.hasNullValue = maybe;
  }

  /**
   * 组装查询语句时 一般是通过名字组装过滤语句，对应的 JComboBox 则通过组装组合查询语句 true
   * @return autoAppend
   */
  public boolean isAutoAppend() {
    return autoAppend;
  }

  /**
   * 组装查询语句时 一般是通过名字组装过滤语句，对应的 JComboBox 则通过组装组合查询语句 true
   * @param newAutoAppend boolean
   */
  public void setAutoAppend(boolean newAutoAppend) {
    this.autoAppend = newAutoAppend;
  }
  
  public Component getCheckComponent() {
	  return checkComponent;
  }

}
