/*
 * Builds a query form on a GridBagLayout panel and turns what the user entered into a SQL
 * condition string and a readable summary. addQueryItem places, for each QueryItem, a selector (a
 * check box, or a field-choosing combo for multi-field items) followed by its input component, and
 * records the item in items. As a result, item k pairs with panel children 2k and 2k+1. getFilter
 * and getFilterDescription walk those pairs, skip unticked items, and ask getSQLString or
 * getSQLStringDescription for each condition. Those depend on the input's type, the item's match
 * pattern and its ExtraCondition.
 */
package com.solrinix.swing.query;

import com.solrinix.swing.ComboItem;
import com.solrinix.swing.MultiComboBox;
import com.solrinix.swing.RangeIndxPane;
import com.solrinix.swing.ZCComboBox;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.text.JTextComponent;

/**
 *
 * <p>Title: 基本查询面板</p>
 */
public class QueryPane extends JPanel{
  /**
   * Grid cursor: x is the next free column in the current row y, and both advance as items and
   * components are added.
   */
  protected int x = 0;
  protected int y = 0;
  /**
   * Shared cell insets (top 5, left 5, bottom 0, right 0); the constructor's border supplies the
   * missing bottom and right space.
   */
  private static Insets insets = new Insets(5, 5, 0, 0);
  /**
   * Registered QueryItems in add order; entry k belongs to panel children 2k (selector) and 2k+1
   * (input).
   */
  protected List items = new ArrayList();
  
  /**
   * 按字段名判断是否已选择过滤
   * @param itemName 字段名
   */
  
  public boolean isItemSelected(String itemName) {
      int index=-1;
      // Shift binds tighter than comparison, so this reads size > i/2; i steps over even child
      // indices, e.g. with 3 items i is 0, 2, 4 and the item index 0, 1, 2.
      for (int i = 0; items.size() > i >> 1; i+=2) {
			QueryItem item = (QueryItem) items.get(index = (i >> 1));
			if (item.getName().equals(itemName))
				return isItemSelected(index);
      }
      // A name with no matching item counts as not selected.
      return false;
  }
  
  /**
   * 是否已选择过滤
   * @param index 从0开始
   */
  
  public boolean isItemSelected(int index) {
      Component c=getComponent(index*2);
      // A selector that is not a check box, such as the field combo of a multi-field item, always
      // counts as selected; a check box counts only when ticked.
      if(c instanceof JCheckBox&&((JCheckBox)c).isSelected()||!(c instanceof JCheckBox)){
          return true;
      }
      else return false;
  }
  
  /**
   * 按字段名选择组件
   * @param itemName 字段名
   */
  
  public void setItemSelected(String itemName) {
	  int index=-1;
      // Stops at the first item whose name matches; later items with the same name are left alone.
      for (int i = 0; items.size() > i >> 1; i+=2) {
			QueryItem item = (QueryItem) items.get(index = (i >> 1));
			if (item.getName().equals(itemName)) {
				setItemSelected(index);
				break;
			}
	  }
  }
  

  public void setItemSelected(int index) {
      Component c=getComponent(index*2);
      // Only check boxes are changed; a combo selector is left as it is.
      if (c instanceof JCheckBox) {
          ((JCheckBox)c).setSelected(true);
      }        
  }

  /**
   * 构造查询面板
   */
public QueryPane() {
    this.setLayout(new GridBagLayout());
    // EmptyBorder takes top, left, bottom, right, so this gives 0, 5, 5, 5; with each cell's 5 top
    // and 5 left inset the grid ends up with 5 pixels on every side.
    setBorder(new EmptyBorder(insets.bottom, insets.right, insets.top, insets.left));	
   
  }

  /**
   * getFilter
   *
   * @return String
   */
  public String getFilter() {
    return getFilter(null);
  }
  
  /**
    * 取得过滤语句
   * 
   * @param excludeFields
   * 不需执行附加的过滤条件的字段名
   * @return
   */
  
  public String getFilter(String[] excludeFields) {
    // Created only once a condition is produced, so a form with no active conditions yields an
    // empty string.
    StringBuffer filter = null;
    Component c;
    for (int i = 0; items.size() > i >>1; i += 2) {
      // The assignment fetches the selector at even index i; an unticked check box skips the item.
      if (!((c = getComponent(i)) instanceof JCheckBox) ||((JCheckBox)c).isSelected()) {
        QueryItem item =(QueryItem) items.get(i >> 1);
        if (c instanceof JComboBox) {
          // For a multi-field item the field chosen in the combo is written back as the item's
          // name, so the condition below uses that column and later getName calls see it too.
          item.setName((String)((JComboBox)c).getSelectedItem());
        }
        if (item.isAutoAppend()) {
          String field = item.getName();
          if (field != null && field.length() != 0) {
        	  
        	  // Excluded names are matched exactly; a match continues the outer loop, dropping
        	  // this item's condition.
        	  if (excludeFields != null) {
	            	boolean gonext = false;
	            	for (int j = 0; j<excludeFields.length; j++) {
	            		if (field.equals(excludeFields[j])) {
	            			gonext =true;
	            			break;
	            		}
	            	}
	            	if (gonext) continue;
            	}
            	
        	  String value;
          	// An empty condition, such as a blank input with hasNullValue off, adds nothing and no
          	// AND.
          	if ((value = getSQLString(item)).length() > 0) {
            	if (filter == null)
            		filter = new StringBuffer();
            	else if (filter.length() > 0)
            		filter.append(" AND ");
        	  
            	// With containsField the extra condition has already written the column name, so
            	// the value is appended whole.
            	if (item.getExtra() instanceof ExtraCondition2
            			&& ((ExtraCondition2)item.getExtra()).containsField()) {
                    filter.append(value);
                } else {
                	// Puts a space between column and condition unless the condition already
                	// starts with a space or comparison sign, e.g. BETWEEN 1 AND 2 gains a leading
                	// space while ='x' is kept as is.
                	char first = value.charAt(0);
                	if (first != ' ' && first != '=' && first != '!' && first != '<' && first != '>')
                		value = ' ' + value;
                	
                	int lengthBeforeAppend = filter.length();
            		filter.append(field);
            		// A field name holding {0} acts as a template: the condition is substituted
            		// for each {0} instead of appended, e.g. field A{0} OR B{0} with value " ='x'"
            		// gives "A ='x' OR B ='x'".
            		int indexPlaceholder = filter.indexOf("{0}", lengthBeforeAppend);
            		if (indexPlaceholder < 0) {
            			filter.append(value);
            		} else {
	            		do {
	            			filter.replace(indexPlaceholder, indexPlaceholder+3, value);
	            			// The search start moves forward by the inserted length each round,
	            			// keeping pace with the text the replacement added.
	            			lengthBeforeAppend += value.length();
	            		} while((indexPlaceholder=filter.indexOf("{0}", lengthBeforeAppend))>0);
            		}
                }
          	}
          }
        }
      }
    }
    return filter != null ? filter.toString() : "";
  }

  /**
   * 取得过滤表达式描述 针对每一个扩展表达式有相应的字表达式描述
   * @return List 每一个QueryItem对应的表达式描述
   */
  public List getFilterDescription() {
    // One entry per active item, in panel order, each being the caption followed by the
    // condition's description.
    List filter =new ArrayList(1);
    Component c;
    for (int i = 0; items.size() > i>>1; i += 2) {
      if (!((c = getComponent(i)) instanceof JCheckBox) ||
          ((JCheckBox)c).isSelected()) {
        QueryItem item =(QueryItem) items.get(i >> 1);
        if (item.isAutoAppend()) {
        	 String caption;
        	 String field;
          // For a combo selector the caption is the chosen field's display name and field its id;
          // the cast below expects the ZCComboBox made in addQueryItem.
          if (c instanceof JComboBox) {
            caption = (String)(c instanceof ZCComboBox?((ZCComboBox)c).getSelectedItemName():((JComboBox)c).getSelectedItem());
            field = (String)((ZCComboBox)c).getSelectedItem();
          } else {
            caption = item.getLabel();
            field = item.getName();
          }
          
          // A blank field, e.g. no field chosen in the combo, produces no entry.
          if (field != null && field.length() > 0) {
            String value;
            if ((value = getSQLStringDescription(item)).length() > 0)
              filter.add(caption.concat(" ").concat(value));
          }
        }
      }
    }
    return filter;
  }

  /**
   * Turns an input's current value into display text: names rather than ids for combo entries, 是/否
   * (yes/no) for check boxes.
   */
  public static String getValueDescription(Component c){
    String value = null;
    if (c instanceof JTextComponent) {
    	value = ((JTextComponent)c).getText();
        
    } else if (c instanceof JComboBox) {
    	Object item;
    	if (c instanceof ZCComboBox) {
    		item = ((ZCComboBox) c).getSelectedItemName();
    	} else
    		item = ((JComboBox)c).getSelectedItem();
    	if (item instanceof ComboItem) {
    		item = ((ComboItem)item).getName();
    	}
    	// An empty string and null both become null, which getSQLStringDescription reports as
    	// empty under EQUAL.
    	value = item!= null && !item.equals("") ?item.toString():null;
    } else if (c instanceof JCheckBox) {
      value =((JCheckBox)c).isSelected() ?"是":"否";
    } else if (c instanceof JScrollPane) {
    	// Scroll panes are unwrapped so the value comes from the viewed component.
    	return getValueDescription(((JScrollPane)c).getViewport().getView());
    } else
        value = c.toString();
    return value;
  }

  /**
   * Same dispatch as getValueDescription, but yields what goes into SQL: the ComboItem id instead
   * of its name, 1/0 for check boxes, and null for a null component.
   */
  public static String getValue(Component c){
    String value = null;
    if (c instanceof JTextComponent) {
    	value = ((JTextComponent)c).getText();
        
    } else if (c instanceof JComboBox) {
    	Object item = ((JComboBox)c).getSelectedItem();
    	if (item instanceof ComboItem) {
    		item = ((ComboItem)item).getId();
    	}
    	value = item!= null && !item.equals("") ?item.toString():null;
    } else if (c instanceof JCheckBox) {
      value =((JCheckBox)c).isSelected() ?"1":"0";
    } else if (c instanceof JScrollPane) {
    	return getValue(((JScrollPane)c).getViewport().getView());
    } else
        value = c!=null ? c.toString():null;
    return value;
  }

  /**
   * 组装单个查询项的过滤表达式
   * @param item QueryItem
   * @return String
   */
 

  public static String getSQLString(QueryItem item) {
    // Usually returns the operator and value that follow the column name; with an ExtraCondition2
    // whose containsField is true it returns a whole expression including the name. An empty
    // result means the item adds no condition.
    Component c = item.getComponent();
    int p = item.getMatchPattern();
    ExtraCondition extra = item.getExtra();
    
    // Filter components and range panes supply their own text, so they bypass the value handling
    // below.
    if (c instanceof FilterComp) {  	
      String filter = ((FilterComp)c).getFilter();
      if (filter.length() == 0)
    	  return filter;
      if (extra instanceof ExtraCondition2)
    	  return ((ExtraCondition2)extra).getExtra(null, item.getName() + " " + filter);
      return filter;
    }
    
    if (c instanceof RangeIndxPane) {  	
        return ((RangeIndxPane)c).getSQLString();
    }
    // Input is normalised by regulateInput first; null and empty are then treated alike.
    String value = FilterComp.regulateInput(getValue(c));
    if (value == null || value.length() == 0) {
      // With hasNullValue an empty input still filters, by default as IS NULL; a plain extra
      // condition instead builds its text from an empty string.
      if (item.hasNullValue()) {
    	  //针对特殊的扩展表达式允许对null值特殊组装 
    	  if (extra instanceof ExtraCondition2
      			&& ((ExtraCondition2)extra).containsField()) {
    		  return ((ExtraCondition2)extra).getExtra(null, item.getName() + " IS NULL");
    	  }
    	  
    	  if (value == null)
    		  value = "";
    	  
          return extra!=null ?extra.getExtra(value):" IS NULL";
      } else {
        return "";
      }
    }

    // IN is matched only as the exact value 4; combined with LIKE bits it falls through to the
    // LIKE branch.
    if (p == QueryItem.IN ) {
    	 if (extra instanceof ExtraCondition2) {
    	    value = ((ExtraCondition2)extra).getExtra(item.getName(), value);
    	    // A list that is empty or just () is handled like empty input: IS NULL when allowed,
    	    // otherwise no condition.
    	    if (value == null || value.length() ==0 || value.equals("()")) {
    	    	if (item.hasNullValue()) {
    	    		value =" IS NULL";
    	    		if (extra instanceof ExtraCondition2
    	              			&& ((ExtraCondition2)extra).containsField()) {
    	              return item.getName()+value;
    	              
    	            }
    	          return value;
    	    	}
    	    	return "";
    	    	
    	    }
        
        } else {
        	 // Without an extra condition the raw text is turned into a list by
        	 // FilterComp.getValueList.
        	 value = extra!=null?extra.getExtra(value):FilterComp.getValueList(value);
        	 if (value == null || value.length() ==0 || value.equals("()")) {
        	    	if (item.hasNullValue()) {
        	    		return " IS NULL";
                       
        	    	}
        	    	return "";
        	}
        }
        // A list value v becomes " IN(v)".
        return new StringBuffer(" IN").append('(').append(value).append(')').toString();
    }
    StringBuffer filter = new StringBuffer();
    if (p == QueryItem.CUSTOMER) {
        // CUSTOMER requires an extra condition; the exception message names the item.
        if (item.getExtra() == null) throw new NullPointerException(item.getName()+".extra is null");
        
        if (item.getExtra() instanceof ExtraCondition2)
    	  filter.append(((ExtraCondition2)item.getExtra()).getExtra(item.getName(), value));
        else 
    	  filter.append(item.getExtra().getExtra(value));
        return filter.toString();
    }
  
    //条件表达式语句：EQUAL 为 =，其余为 LIKE，按 LEFT_LIKE/RIGHT_LIKE 加通配符
    boolean equal = p == QueryItem.EQUAL;
    // EQUAL gives ='abc' for input abc; any other pattern means LIKE with wildcards from its bits:
    // RIGHT_LIKE (1) gives LIKE 'abc%', LEFT_LIKE (2) LIKE '%abc', BOTH_LIKE (3) LIKE '%abc%'.
    if (equal) {
    	filter.append('=').append('\'').append(value).append('\'');
    } else {
      filter.append(" LIKE '");
      if ((p &QueryItem.LEFT_LIKE) != 0) {
        filter.append('%');
      }
      filter.append(value);
      if ((p & QueryItem.RIGHT_LIKE) != 0) {
        filter.append('%');
      }
      filter.append('\'');
    }
    return filter.toString();
  }

  /**
   * 单个表达式的描述
   * @param item QueryItem
   * @return String
   */

  public static String getSQLStringDescription(QueryItem item) {
    // Readable counterpart of getSQLString, checked in a similar order, reading names rather than
    // ids through getValueDescription.
    Component c = item.getComponent();
    if (c instanceof FilterComp) {
    	 return ((FilterComp) c).getFilterDescription();
    }
    if (c instanceof RangeIndxPane) {
        return ((RangeIndxPane)c).getSQLStringDescription();
	}
    
    //多选控件单独处理
    if (c instanceof MultiComboBox && (item.getMatchPattern() == QueryItem.IN || item.getMatchPattern() ==QueryItem.CUSTOMER)) {
    	// A multi-select combo under IN or CUSTOMER describes its own selections.
    	return ((MultiComboBox) c).getFilterDiscription(null,null);
    }
    
    String value = getValueDescription(c);
    // Only EQUAL reports a missing value as 为空 (empty); other patterns go on with the null value.
    if (value == null && item.getMatchPattern() == QueryItem.EQUAL) {
      return "为空";
    }
    int p = item.getMatchPattern();
    // An ExtraCondition2 description is used when it returns one; failing that, the text after
    // 等于下列值 is the extra's SQL for the value.
    if (item.getExtra() != null) {
    	String discript = null;
    	if (item.getExtra() instanceof ExtraCondition2)
      	discript = ((ExtraCondition2)item.getExtra()).getFilterDiscription(item.getName(), value);
      if (discript != null) return discript;
      
    	return new StringBuffer(" 等于下列值 ").append(item.getExtra().getExtra(value)).toString();
    }
    
    StringBuffer ret = new StringBuffer();
    // LEFT_LIKE reads as ends-with and RIGHT_LIKE as starts-with; BOTH_LIKE and any other pattern
    // read as contains.
    if (p == QueryItem.EQUAL)
      ret.append("＝");
    else if (p == QueryItem.LEFT_LIKE)
      ret.append("的结尾符为：");
    else if (p == QueryItem.RIGHT_LIKE)
      ret.append("的起始符为：");
    else
      ret.append("包含：");
    return ret.append(value).toString();
  }


  /**
   * 向面板添加一个查询组件
   *
   * @param item QueryItem
   */
  public void addQueryItem(QueryItem item) {
	  addQueryItem(item,false);
  }

  /**
   * 向面板添加一个查询组件
   *
   * @param item QueryItem
   * @param fill int 充填模式 <code>GridBagConstraints</code>
   */
  public void addQueryItem(QueryItem item, int fill) {
    addQueryItem(item, false, fill);
  }

  /**
   * 向面板添加一个查询组件
   *
   * @param item QueryItem
   * @param horizonal boolean 之后是否与之同行
   */
  public void addQueryItem(QueryItem item, boolean horizonal) {
    // The default fill is horizontal, which also gives the input a horizontal weight of 1.
    addQueryItem(item, horizonal,GridBagConstraints.HORIZONTAL);
  }

  /**
   * 向面板添加一个查询组件
   *
   * @param item QueryItem
   * @param horizonal boolean 之后是否与之同行
   * @param fill int 充填模式 <code>GridBagConstraints</code>
   */
  public void addQueryItem(QueryItem item, boolean horizonal, int fill) {
    if (item==null) {
      return;
    }
    
    // Only the input cell gets weight, 1 along each direction its fill covers, e.g. BOTH gives 1
    // and 1, NONE gives 0 and 0.
    double weightX = (fill == GridBagConstraints.HORIZONTAL||fill ==GridBagConstraints.BOTH)?1:0;
    double weightY = (fill == GridBagConstraints.VERTICAL||fill ==GridBagConstraints.BOTH)?1:0;
    int anchor=GridBagConstraints.NORTHWEST;
    
    JComponent check = null;
    boolean single = item.getFieldCount() ==1;
    String text = item.getLabel();
    // IN items get a label hint: text inputs, also inside a scroll pane, are marked multi-value
    // with a tooltip asking for half-width commas, others multi-select.
    if (item.getMatchPattern() == QueryItem.IN && text.length() > 0) {
    	 Component input = item.getComponent();
    	 if (input instanceof JScrollPane) {
    		 input = ((JScrollPane) input).getViewport().getView();
    	 }
    	 if (input instanceof JTextComponent) {
    		 text = text + "(多值)";
    		 ((JTextComponent)input).setToolTipText("用半角逗号分隔各值");
    	 } else {
    		 text = text + "(多选)";
    	 }
    }
    
    // Forced selection shows a ticked, disabled box the user cannot clear; otherwise the box
    // starts in the default state and is handed to CheckedOnInputLnr.
    if (single && item.getComponent() != null) {
        if (item.isSelected()) {
          check = new JCheckBox(text,true);
          check.setEnabled(false);
        } else {
          check = new JCheckBox(text,item.isDefaultSelected());
          CheckedOnInputLnr.enableAutoSelectable((JCheckBox)check, item);
        }
    } else if (!single && item.getComponent() != null) {
    	ComboItem [] fields = item.getFields();
    	// Unless forced, a blank first entry is prepended so the user can choose no field; the
    	// item's own array is not changed.
    	if (!item.isSelected()) {
    		ComboItem [] tmp	= new ComboItem[fields.length+1];
    		tmp[0] =new ComboItem("","");
    		System.arraycopy(fields, 0, tmp, 1, fields.length);
    		fields = tmp;
    	}
        
    	check = new ZCComboBox(fields);
    }
    
    // Starting a new row resets the column and moves down one row, except for the very first
    // component.
    if (!horizonal) {
      x = 0;
      if (getComponentCount() > 0) {
        y++;
      }
    }
    
    if (check != null) {
        // The selector takes one cell with no fill and no horizontal weight, so spare width goes
        // to the input.
        super.add(check ,
              new GridBagConstraints(x, y, 1, 1, 0,weightY, anchor,
                                     GridBagConstraints.NONE, insets, 0, 0));
        x++;
     }
    
    int gw = item.getGridWidth();
    int gh = item.getGridHeight();
    // An item without an input component also has no selector, so it adds no cells and is not
    // registered, keeping the 2k/2k+1 pairing intact.
    if (item.getComponent() != null) {
        super.add(item.getComponent(),
              new GridBagConstraints(x, y, gw, gh, weightX,weightY, anchor,
                                     fill, insets, 0, 0));
        x += gw;
        items.add(item);
    }
    // Marks the item as placed: from here on its setters that call checkStatus throw
    // IllegalStateException.
    item.checkComponent = check;
  }
  
  
  /**
   * Places an extra component with the same row and weight rules, but with no selector and no
   * entry in items. It still counts as a panel child, so it must come after the last query item
   * for the 2k/2k+1 pairing to hold.
   */
  public void addComponent(Component c,int gw,int gh, boolean horizonal,int fill) {
	    double weightX = (fill == GridBagConstraints.HORIZONTAL||fill ==GridBagConstraints.BOTH)?1:0;
	    double weightY = (fill == GridBagConstraints.VERTICAL||fill ==GridBagConstraints.BOTH)?1:0;
	    int anchor=GridBagConstraints.NORTHWEST;
	   
	    if (!horizonal) {
	      x = 0;
	      if (getComponentCount() > 0) {
	        y++;
	      }
	    }
	    super.add(c,
	              new GridBagConstraints(x, y, gw, gh, weightX,weightY, anchor,
	                                     fill, insets, 0, 0));
	        x += gw;
  }
  
  
}
