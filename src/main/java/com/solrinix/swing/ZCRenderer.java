/*
 * Maps stored ids to display names and renders the result both as a JTable cell, through the table
 * renderer's setValue, and as a JList cell. Lookups go through the parallel ids and names arrays,
 * where position i of ids pairs with position i of names. Any value without a match is shown as
 * itself. An optional delimiter lets one string carry several ids, each translated on its own. An
 * optional substringChar trims each table name to the text after that character. The arrays can be
 * replaced whole or edited one item at a time, and each edit builds new arrays rather than
 * changing the old ones in place.
 */
package com.solrinix.swing;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

public class ZCRenderer extends DefaultTableCellRenderer implements
        ListCellRenderer {

    protected Object[] ids;

    /**
     * setIdAndNames enforces this length rule, so an index that is valid for names is always valid
     * for ids.
     */
    protected Object[] names; // ids.length >= names.length

    /**
     * A single static border is shared by every instance and used for each list cell, which keeps
     * list cells free of any focus highlight.
     */
    protected static Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

    /**
     * ids中的分割标签，即带,号的id对应的name，用,分开
     */
    private String delimeterForIdsList;

    /**
     * 值显示时的过滤截取分隔符
     */
    public char substringChar;

    /**
     * 建立一个空的显示器
     */
    public ZCRenderer() {
        // An empty pair of arrays means each value is shown as it is.
        this(new Object[0], new Object[0]);
    }

    /**
     * 建立一个逻辑描述器，值"1"显示为forTrue，值"0"显示为forFalse，居中显示。
     *
     * @param forTrue
     *            显示的字符串T
     * @param forFalse
     *            显示的字符串F
     */
    public ZCRenderer(Object forTrue, Object forFalse) {
        // Ids are the Strings "1" and "0", and getShow matches them with equals, so a value of
        // Boolean TRUE or Integer 1 finds no match and is shown as "true" or "1".
        this(new Object[] { "1", "0" },
                new Object[]{
                        forTrue, forFalse });
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    /**
     * 建立一个ComboRenderer的对象。
     *
     * @param ids
     *            枚举类型的Id值
     * @param names
     *            枚举类型的名字值
     */
    public ZCRenderer(Object[] ids, Object[] names) {
        setIdAndNames(ids, names);
    }

    /**
     * 建立一个ComboRenderer的对象。
     *
     * @param idAndNames
     *            Object[n][2]，每行为 {id, name}
     */
    public ZCRenderer(Object[][] idAndNames) {
        // A null array gives a renderer with no items. Each row must have at least two elements,
        // with the id at index 0 and the name at index 1.
        Object[] ids = new Object[(idAndNames == null) ? 0 : idAndNames.length];
        Object[] names = new Object[ids.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = idAndNames[i][0];
            names[i] = idAndNames[i][1];
        }
        setIdAndNames(ids, names);
    }

    /**
     * 建立一个ComboRenderer的对象。
     *
     * @param idAndNames
     *            组合项数组
     */
    public ZCRenderer(ComboItem[] idAndNames) {
        Object[] ids = new Object[(idAndNames == null) ? 0 : idAndNames.length];
        Object[] names = new Object[ids.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = idAndNames[i].getId();
            names[i] = idAndNames[i].getName();
        }
        setIdAndNames(ids, names);
    }

    /**
     * @param idAndNames
     *            每个元素为{id, name}的Vector
     */
    public ZCRenderer(Vector idAndNames) {
        // convertToArray returns null for a null Vector, and the array constructor turns that into
        // empty arrays.
        this(convertToArray(idAndNames));
    }

    /**
     * 设置枚举类型的id和Name值
     *
     * @param ids
     *            枚举类型的Id值
     * @param names
     *            枚举类型的名字值
     */
    public void setIdAndNames(Object[] ids, Object[] names) {
        // Null ids are accepted and make getShow return every value unchanged. The check rejects
        // only an ids array shorter than names.
        if ((ids != null) && (ids.length < names.length))
            throw new IllegalArgumentException("ids.length < names.length");
        this.ids = ids;
        this.names = names;
    }

    /**
     * @return Id值
     */
    public Object[] getIds() {
        return ids;
    }

    /**
     * @return 名字数组
     */
    public Object[] getNames() {
        return names;
    }

    /**
     * 转化为二维数组
     *
     * @param idAndNames
     *            枚举类型的描述值
     * @return 成2维数组
     */
    public static Object[][] convertToArray(Vector idAndNames) {
        if (idAndNames == null)
            return null;
        Object[][] idNames = new Object[idAndNames.size()][];
        for (int i = 0; i < idNames.length; i++) {
            // Each element must itself be a Vector, and its first two entries become the id and
            // the name.
            idNames[i] = ((Vector) idAndNames.get(i)).toArray();
        }
        return idNames;
    }

    /**
     * 按id显示对应的名字
     */
    protected void setValue(Object value) {
        // Trimming is on whenever substringChar is not the NUL character.
        super.setValue(getShowString(value, substringChar > '\0'));
    }

    private String getShowString(Object value, boolean substr) {
        String showStr;
        // The multi-value path runs only for String values that contain the whole delimiter
        // string. StringTokenizer then splits on each single character of it and skips empty
        // tokens, so with delimiter "," and names Yes/No for ids "1"/"0", the value "1,,0" is
        // shown as "Yes,No".
        if ((delimeterForIdsList != null)
                && (value instanceof String && ((String) value)
                        .indexOf(delimeterForIdsList) > -1)) {
            StringTokenizer st = new StringTokenizer((String) value,
                    delimeterForIdsList);
            StringBuffer bf = new StringBuffer();
            while (st.hasMoreTokens()) {
                if (bf.length() > 0)
                    bf.append(delimeterForIdsList);
                Object show = getShow(st.nextToken());
                String showStr1;
                if (show != null) {
                    showStr1 = show.toString();
                    if (substr) {
                        int substringCharIndex = showStr1
                                .indexOf(substringChar);
                        // The index must be greater than zero, so a separator in the first
                        // position is kept. With '-', "01-Apple" becomes "Apple", while "-Apple"
                        // stays as it is.
                        if (substringCharIndex > 0) {
                            showStr1 = showStr1.substring(substringCharIndex + 1);
                        }
                    }
                } else
                    showStr1 = "";
                bf.append(showStr1);
            }
            showStr = bf.toString();
        } else {
            Object show = getShow(value);
            if (show != null) {
                showStr = show.toString();
                if (substr) {
                    int substringCharIndex = showStr.indexOf(substringChar);
                    if (substringCharIndex > 0) {
                        showStr = showStr.substring(substringCharIndex + 1);
                    }
                }
            } else
                showStr = "";
        }
        return showStr;
    }

    /**
     * 对于多值的显示需要定义分隔符;如果不定义分隔符，则按照单值显示
     *
     * @param delim
     *            显示的分割符
     */
    public void setDelimeterForIdsList(String delim) {
        // An empty string is stored as null, which turns the multi-value path off.
        this.delimeterForIdsList = (delim != null && delim.length() == 0) ?
                null :
                delim;
    }

    /**
     * 检查id所对应的值
     *
     * @param value
     *            对象
     * @return id对应的显示值，找不到时返回value本身
     */
    public Object getShow(Object value) {
        // A local copy of the field keeps one array for the whole lookup, even if setIdAndNames or
        // an item edit replaces ids in the meantime.
        Object[] ids = this.ids;
        if ((value == null) || (ids == null))
            return value;
        // Binary search runs only when there are more than ten ids. A hit gives the index of an
        // equal element, so the answer is correct even for unsorted ids. A miss, or ids that
        // cannot be compared, falls through to the linear scan, so the result is always the same
        // as a plain scan.
        if (ids.length > 10) { // 折半查找
            try {
                int i = Arrays.binarySearch(ids, value);
                if (i >= 0)
                    return names[i];
            } catch (ClassCastException e) {
                // Ids that cannot be compared are matched by the linear scan below.
            }
        }
        for (int i = 0; i < ids.length; i++) {
            if (value.equals(ids[i]))
                return names[i];
        }
        return value;
    }

    /**
     * 列表单元的显示组件
     */
    public Component getListCellRendererComponent(JList list, Object value,
            int index, boolean isSelected, boolean cellHasFocus) {
        if (isSelected) {
            super.setBackground(list.getSelectionBackground());
            super.setForeground(list.getSelectionForeground());
        } else {
            super.setBackground(list.getBackground());
            super.setForeground(list.getForeground());
        }
        setFont(list.getFont());
        setBorder(noFocusBorder);

        // An Icon value is drawn as the icon with no text. Any other value clears the icon and is
        // mapped to its name without substringChar trimming.
        if (value instanceof Icon) {
            setIcon((Icon) value);
            setText("");
        } else {
            setIcon(null);
            // super.setValue is called directly so that this class's own setValue, which applies
            // trimming, is skipped for lists.
            super.setValue(getShowString(value, false));
        }

        return this;
    }

    /**
     * 取得显示尺寸,如果字符串是空，按一个空格计算
     *
     * @return 尺寸
     */
    public Dimension getPreferredSize() {
        Dimension size;
        // An empty label would measure with almost no height. Measuring a single space instead
        // keeps blank rows as tall as rows with text, and the empty text is put back afterwards.
        if (getText() == null || getText().length() == 0) {
            setText(" ");
            size = super.getPreferredSize();
            setText("");
        } else {
            size = super.getPreferredSize();
        }

        return size;
    }

    /**
     * 复制当前显示器
     *
     * @return ZCRenderer
     */
    public ZCRenderer copy() {
        // The copy points to the same ids and names arrays. Item edits later replace the arrays on
        // just one renderer, but changes made through getIds or getNames are seen by both.
        ZCRenderer rdr = new ZCRenderer(this.ids, this.names);
        rdr.substringChar = this.substringChar;
        rdr.delimeterForIdsList = this.delimeterForIdsList;
        return rdr;
    }

    /**
     * 用show值返回id对应的值
     *
     * @param show
     *            显示的值
     * @return 对象对应的ID值
     */
    protected Object getId(Object show) {
        // This is the reverse of getShow. The first name equal to show gives its id, and there is
        // no fallback, so an unmatched name gives null.
        if ((show == null) || (names == null))
            return null;
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(show))
                return ids[i];
        }
        return null;
    }

    /**
     * 加入一个组合项
     *
     * @param item
     *            组合项
     */
    public void addItem(ComboItem item) {
        addItem(item.getId(), item.getName());
    }

    /**
     * 加入一个值
     *
     * @param id
     *            属性
     * @param name
     *            名字
     */
    public void addItem(Object id, Object name) {
        // Adding at the current length puts the item at the end, and a null ids array counts as
        // empty.
        insertItemAt(id, name, (ids == null) ? 0 : ids.length);
    }

    /**
     * 加入一个ID和名字
     *
     * @param id
     *            属性
     * @param name
     *            名字
     * @param index
     *            插入到index位置
     */
    public void insertItemAt(Object id, Object name, int index) {
        int oldLength = (ids == null) ? 0 : ids.length;
        // index may equal the current length, which means append. For example, inserting at 1 into
        // ids {a,b} gives {a,x,b}.
        if ((index < 0) || (index > oldLength))
            throw new IndexOutOfBoundsException();
        Object[] newIds = new Object[oldLength + 1];
        Object[] newNames = new Object[oldLength + 1];
        if (oldLength > 0) {
            System.arraycopy(ids, 0, newIds, 0, index);
            System.arraycopy(names, 0, newNames, 0, index);
            System.arraycopy(ids, 0, newIds, 0, index);
            System.arraycopy(names, 0, newNames, 0, index);
            if (index < oldLength) {
                int len = oldLength - index;
                System.arraycopy(ids, index, newIds, index + 1, len);
                System.arraycopy(names, index, newNames, index + 1, len);
                System.arraycopy(ids, index, newIds, index + 1, len);
                System.arraycopy(names, index, newNames, index + 1, len);
            }
        }
        // ids and names are swapped to the new arrays only after both are filled.
        newIds[index] = id;
        newNames[index] = name;
        ids = newIds;
        names = newNames;
    }

    /**
     * 删除index位置的项
     *
     * @param index
     *            表中的位置
     */
    public void removeItem(int index) {
        int oldLength = (ids == null) ? 0 : ids.length;
        // Removing index 1 from {a,x,b} copies a before it and b after it, which gives {a,b}.
        if ((index < 0) || (index >= oldLength))
            throw new IndexOutOfBoundsException();
        Object[] newIds = new Object[oldLength - 1];
        Object[] newNames = new Object[oldLength - 1];
        if (index > 0) {
            System.arraycopy(ids, 0, newIds, 0, index);
            System.arraycopy(names, 0, newNames, 0, index);
            System.arraycopy(ids, 0, newIds, 0, index);
            System.arraycopy(names, 0, newNames, 0, index);
        }
        if (index < oldLength - 1) {
            int len = oldLength - index - 1;
            System.arraycopy(ids, index + 1, newIds, index, len);
            System.arraycopy(names, index + 1, newNames, index, len);
            System.arraycopy(ids, index + 1, newIds, index, len);
            System.arraycopy(names, index + 1, newNames, index, len);
        }
        ids = newIds;
        names = newNames;
    }

    /**
     * @return ID和Name配合的可接受的值对
     */
    public ComboItem[] getIdAndNames() {
        // A null ids array gives an empty result, and each pair is read at the same position in
        // both arrays.
        ComboItem[] ret = new ComboItem[(ids == null) ? 0 : ids.length];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = new ComboItem(ids[i], names[i]);
        }
        return ret;
    }

    public String toString() {
        StringBuilder strBuil = new StringBuilder().append("ids  =").append(
                (ids != null) ? Arrays.asList(ids) : String.valueOf(ids)).append(
                "\nnames=").append(
                (names != null) ? Arrays.asList(names) : String.valueOf(names));
        return strBuil.toString();
    }
}
