package com.solrinix.swing.query;

/**
 * 查询时，为字段增加一些额外的过滤条件
 */
public interface ExtraCondition2 extends ExtraCondition {
    /**
     * 得到与filter字段（对field字段）相应的额外条件
     * 
     * @param field 该字段是本filter所过滤的
     * @param filter 该字段的内容
     */
    public String getExtra(String field, String filter);

    /** 返回，如果filter在本条件中查询，则为能查到的部分的描述 */
    public String getFilterDiscription(String field, String filter);

    /**
     * 是否根据相应的字段来做过滤
     */
    public boolean containsField();
}
