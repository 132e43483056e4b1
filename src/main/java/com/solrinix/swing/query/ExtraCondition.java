/*
 * Supplies an extra query condition string for a named field.
 */
package com.solrinix.swing.query;

public interface ExtraCondition {

    /**
     * 得到字段field的额外条件
     */
    public String getExtra(String field);
}
