/*
 * Keeps a map from field names to the input components of an edit form and moves values between
 * those components and either a Map or an object's public fields. addFieldInput puts a caption and
 * the input on a ZCFixPanel and then records the input under the field name; putFieldInput
 * registers or removes inputs directly. showFieldsValue writes values in through
 * showValueOnComponent, and fetchFieldsValue reads them out through getValueOnComponent, which
 * maps each kind of component to a String, a spinner value or null. An optional MainPaneRoot
 * supplies captions and hidden-column checks.
 */
package com.zaldeza.frame.client;

import com.solrinix.frame.client.MainPaneRoot;
import com.solrinix.swing.ComboItem;
import com.solrinix.swing.MultiComboBox;
import com.solrinix.swing.ZCFixPanel;

import java.awt.Component;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.text.JTextComponent;

/**
 * 编辑面板的辅助类。
 */
public class EditPaneHelper {
    /** field名 到 输入组件 的映射 */
    private final Map mpFieldsInputComp = new Hashtable(5, 1.0f);
    /** 用于帮助翻译 field名 */
    private MainPaneRoot mpr;
    /**
     * 为 true 时跳过 mpr 中隐藏的域
     */
    public boolean ignoreHiddedField = false;

    public EditPaneHelper() {
    }
    /**
     * @param mpr 用于帮助翻译 field名
     */
    public EditPaneHelper(MainPaneRoot mpr) {
        this.mpr = mpr;
    }

    /**
     * @param fieldName field对应的名称 (用于键key )
     * @param fieldCaption field对应的最终显示名
     * @param input JTextField/JComboBox/...
     * @return input；若该域被忽略则返回 null
     */
    public Component addFieldInput(ZCFixPanel container, String fieldName, String fieldCaption, Component input) {
        return addFieldInput( container,  fieldName,  fieldCaption,  input, 1 ,true);
    }
     /**
     * @param gridWidth 长度-->ZCFixPanel 是严格按照列对齐的
     * @param fillHorizotal ZCFixPanel 严格按照列对齐的
     */
    public Component addFieldInput(ZCFixPanel container, String fieldName, String fieldCaption, Component input, int gridWidth,boolean fillHorizotal) {
        // The field is skipped, with nothing added to the panel or the map, only when
        // ignoreHiddedField is set, mpr exists and reports the column hidden.
        if (ignoreHiddedField&&mpr!=null&&mpr.isHideColumn(fieldName)) {
            return null;
        }
        // A checkbox carries its caption as its own text, so it gets no separate label cell; any
        // other input is preceded by a JLabel cell.
        if (input instanceof JCheckBox) {
            ((JCheckBox) input).setText(fieldCaption);
            container.addComToModel(input, gridWidth,fillHorizotal);
        } else {
            container.addComToModel(new JLabel(fieldCaption));
            container.addComToModel(input, gridWidth,fillHorizotal);
        }
        // Returns input itself, because a non-null input is stored and handed back by
        // putFieldInput.
        return (Component) putFieldInput(fieldName, input);
    }
    /**
     * 显示名由 mpr 翻译 fieldName 得到，mpr 为 null 时直接使用 fieldName
     * @param fieldName field名 (用于键key )
     * @return input；若该域被忽略则返回 null
     */
    public Component addFieldInput(ZCFixPanel container, String fieldName, Component input) {
        return addFieldInput( container,  fieldName,  input,  1);
    }
    public Component addFieldInput(ZCFixPanel container, String fieldName, Component input,int gridWidth) {
        return addFieldInput( container,  fieldName,  input,  gridWidth,true);
    }
    public Component addFieldInput(ZCFixPanel container, String fieldName, Component input,int gridWidth,boolean fillHorizotal) {
        if (ignoreHiddedField&&mpr!=null&&mpr.isHideColumn(fieldName)) {
            return null;
        }
        if (input instanceof JCheckBox) {
            ((JCheckBox) input).setText(mpr != null ? mpr.getString(fieldName) : fieldName);
            container.addComToModel(input, gridWidth,fillHorizotal);
        } else {
            container.addComToModel(new JLabel(mpr != null ? mpr.getString(fieldName) : fieldName));
            container.addComToModel(input,gridWidth,fillHorizotal);
        }
        return (Component) putFieldInput(fieldName, input);
    }

    /**
     * input 为 null 时移除该域并返回原有的输入组件
     */
    public Object putFieldInput(String fieldName, Object input) {
        // Hashtable rejects null values, so a null input means removal; the previously mapped
        // component, or null, is returned.
        if (input == null) {
            return mpFieldsInputComp.remove(fieldName);
        }
        // Registering a name again replaces the earlier component, so each name maps to one input.
        mpFieldsInputComp.put(fieldName, input);
        return input;
    }

    public Object getFieldInput(String fieldName) {
        return mpFieldsInputComp.get(fieldName);
    }

    public JTextComponent getFieldTextInput(String fieldName) {
        // An unregistered name gives null; a registered input of another type throws
        // ClassCastException at the cast.
        return (JTextComponent) mpFieldsInputComp.get(fieldName);
    }

    public JComboBox getFieldComboBoxInput(String fieldName) {
        return (JComboBox) mpFieldsInputComp.get(fieldName);
    }

    public AbstractButton getFieldButtonInput(String fieldName) {
        return (AbstractButton) mpFieldsInputComp.get(fieldName);
    }
    /**
     * 所有的输入列表
     * @return Iterator 指向Map.Entry 的Iterator； get Key: String,get Value: Object
     */
    public Iterator getAllInputs() {
        // The iterator runs over the map's own entry set, in Hashtable order rather than insertion
        // order.
        return mpFieldsInputComp.entrySet().iterator();
    }
    /**
     * 仅用于成批处理。
     * @param mpFieldsValue 按照 fieldName 作为 key
     */
    public void showFieldsValue(Map mpFieldsValue) {
        // Only fields with a non-null value in the map are written, and every other input keeps
        // its content.
        if(null==mpFieldsValue||mpFieldsValue.size()==0||mpFieldsInputComp.size()==0){
            return;
        }
        Iterator others = mpFieldsInputComp.entrySet().iterator();
        while (others.hasNext()) {
            Map.Entry oneField = (Map.Entry) others.next();
            String fieldName = (String) oneField.getKey();
            Object fieldValue = mpFieldsValue.get(fieldName);
            if (fieldValue != null) {
                showValueOnComponent(fieldValue,oneField.getValue());
            }
        }
    }

    /**
     * 仅用于成批处理。
     * @param mpFieldsValueStore 按照 fieldName 作为 key ，值为 null 的域不放入
     */
    public void fetchFieldsValue(Map mpFieldsValueStore) {
        // Entries whose component yields null are not put into the store, for example an
        // unsupported component or a ButtonGroup with nothing selected.
        if(mpFieldsInputComp.size()==0){
            return;
        }
        Iterator others = mpFieldsInputComp.entrySet().iterator();
        while (others.hasNext()) {
            Map.Entry oneField = (Map.Entry) others.next();
            Object fieldValue = getValueOnComponent(oneField.getValue());
            if (fieldValue != null) {
                mpFieldsValueStore.put(oneField.getKey(), fieldValue);
            }
        }
    }

    /**
     * 通过 Class 的 Reflect 机制分别填充
     * @param d 其 public 域按照 fieldName 对应
     */
    public void showFieldsValue(Object d) {
        if(null==d||mpFieldsInputComp.size()==0){
            return;
        }
        Class storeClass =d.getClass();
        Iterator others = mpFieldsInputComp.entrySet().iterator();
        while (others.hasNext()) {
            Map.Entry oneField = (Map.Entry) others.next();
            String fieldName = (String) oneField.getKey();
            try {
                // getField finds public fields only, inherited ones included; a missing field or
                // an access error is printed with the field name and the loop goes on.
                Field f = storeClass.getField(fieldName);
                Object fieldValue = f.get(d);
                if (fieldValue != null) {
                    showValueOnComponent(fieldValue, oneField.getValue());
                }
            } catch (Exception ex) {
                System.err.println(fieldName + "::" + ex);
            }
        }
    }


    /**
     * 通过 Class 的 Reflect 机制分别填充
     * @param storeClass 其 public 域按照 fieldName 对应 (值有可能为null)
     */
    public Object fetchFieldsValue(Class storeClass) {
        Object d = null;
        try {
            // storeClass needs an accessible no-argument constructor; a failure is rethrown as a
            // RuntimeException that carries only the exception's text.
            d = storeClass.newInstance();
        } catch (Exception ex) {
            throw new RuntimeException(ex.toString());
        }
        if(mpFieldsInputComp.size()==0){
            return d;
        }
        Iterator others = mpFieldsInputComp.entrySet().iterator();
        while (others.hasNext()) {
            Map.Entry oneField = (Map.Entry) others.next();
            Object fieldValue = getValueOnComponent(oneField.getValue());
            try {
                if (fieldValue != null) {//不支持的输入组件返回 null
                    // A type mismatch is printed and skipped: a JTextField mapped to a public int
                    // field yields the String "42", f.set throws IllegalArgumentException, and the
                    // field keeps its default 0.
                    Field f = storeClass.getField(oneField.getKey().toString());
                    f.set(d, fieldValue);
                }
            } catch (Exception ex) {
                System.err.println(oneField.getKey() + "::" + ex);
            }
        }
        return d;
    }

    /**
     * 在各种JComponent 上 get 值
     * @param inputComp 指精确到终点的对应的各种输入组件
     */
    public static Object getValueOnComponent(Object inputComp) {
        Object value = null;
        if (inputComp instanceof JTextComponent) {
            // Text is trimmed, so "  abc " is returned as "abc".
            value = ((JTextComponent) inputComp).getText().trim();
        } else {//多选,也按照','组合
            if (inputComp instanceof JComboBox) {
                // Selections are joined with commas, a ComboItem contributes its getId and null
                // contributes nothing: items with ids 3 and 7 give "3,7", and no selection gives
                // "" rather than null.
                Object[] comLists = ((JComboBox) inputComp).getSelectedObjects();
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < comLists.length; i++) {
                    if (i > 0) {
                        sb.append(',');
                    }
                    Object cellValue=comLists[i];
                    if(cellValue instanceof ComboItem){
                        cellValue=((ComboItem)cellValue).getId();
                    }
                    sb.append(cellValue!=null?cellValue:"");
                }
                value = sb.toString();
            }else if (inputComp instanceof JList) {
                Object[] comLists = ((JList) inputComp).getSelectedValues();
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < comLists.length; i++) {
                    if (i > 0) {
                        sb.append(',');
                    }
                    Object cellValue=comLists[i];
                    if(cellValue instanceof ComboItem){
                        cellValue=((ComboItem)cellValue).getId();
                    }
                    sb.append(cellValue!=null?cellValue:"");
                }
                value = sb.toString();
            } else if (inputComp instanceof AbstractButton) { //checkbox, radiobutton,jmenuitem, togglebutton
                // Buttons report "1" when selected and "0" otherwise.
                value = ((AbstractButton) inputComp).isSelected() ? "1" : "0";
            } else if (inputComp instanceof ButtonGroup) { //一组按钮，返回选中者的 actionCommand
                // Returns the action command of the first selected button in the group, or null
                // when none is selected.
                Enumeration choices = ((ButtonGroup) inputComp).getElements();
                while (choices.hasMoreElements()) {
                    AbstractButton one = (AbstractButton) choices.nextElement();
                    if (one.isSelected()) {
                        value = one.getActionCommand();
                        break;
                    }
                }
            } else if (inputComp instanceof JLabel) {
                value = ((JLabel) inputComp).getText();
            } else if (inputComp instanceof JSpinner) {
                // The spinner's model value is returned as it is, not converted to a String.
                value = ((JSpinner) inputComp).getValue();
            }

        }
        return value;
    }

    /**
     * @param value 理论上所有的对象都支持toString() 方法
     */
    public static void showValueOnComponent(Object value, Object inputComp) {
        // A MultiComboBox is handled by setSelectedItemsFromList only when the value is a String;
        // it is tested before the general JComboBox branch. A button is selected only for "1" or
        // Boolean.TRUE, so the String "true" clears it.
        if (inputComp instanceof JTextComponent) {
            ((JTextComponent) inputComp).setText(String.valueOf(value));
        }
        else if(value instanceof String && (inputComp instanceof MultiComboBox)){
            ((MultiComboBox)inputComp).setSelectedItemsFromList((String) value);
        }else if (inputComp instanceof JComboBox) {
            ((JComboBox) inputComp).setSelectedItem(value);
        } else if (inputComp instanceof JList) {
            ((JList) inputComp).setSelectedValue(value, true);
        } else if (inputComp instanceof AbstractButton) {
            ((AbstractButton) inputComp).setSelected("1".equals(value) || java.lang.Boolean.TRUE.equals(value));
        } else if (inputComp instanceof ButtonGroup) { //一组按钮，按 actionCommand 选中
            Enumeration choices = ((ButtonGroup) inputComp).getElements();
            while (choices.hasMoreElements()) {
                AbstractButton one = (AbstractButton) choices.nextElement();
                // Selects the button whose action command equals value, and the current selection
                // stays when none matches; value must be non-null here.
                if (value.equals(one.getActionCommand())) {
                    one.setSelected(true);
                    break;
                }
            }
        } else if (inputComp instanceof JLabel) {
            ((JLabel) inputComp).setText(String.valueOf(value));
        }
        else if (inputComp instanceof JSpinner) {
            JSpinner sp=((JSpinner) inputComp);
            // For a number model given a String, the value is rebuilt in the current value's
            // Number class through its String constructor: with an Integer current value, "15"
            // becomes Integer 15. A failed conversion is printed and the String is passed on
            // unchanged.
            if(sp.getModel() instanceof SpinnerNumberModel && value instanceof String){
                Class cl=sp.getValue().getClass();//取得正确的 Number 类型，Integer等
                try{
                    value=cl.getConstructor(new Class[] {String.class}).newInstance(new Object[]{value});
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
            sp.setValue(value);
        }
    }


    /** 显示各输入组件当前的值 (只是提供 Debug 功能)，反映的是编辑域UI 的内容，而非真实数据 */
    public String toString(){
        // Reads the live UI content through fetchFieldsValue, so fields whose component yields
        // null do not appear.
        Map fieldsValue=new Hashtable(mpFieldsInputComp.size(),1.0f);
        fetchFieldsValue(fieldsValue);
        return fieldsValue.toString();
    }

}
