/*
 * Describes one field on which a lead and an existing customer disagree, holding both values and
 * the side chosen to keep.
 */
package com.elvania.crm.data.model.trail;

import java.io.Serializable;

/**
 * 线索转客户时与已有客户冲突的字段
 */
public class TrailConflictFieldInfo implements Serializable {

    private String fieldName; // 字段名称
    private String destField; // 客户字段
    private String destValue; // 客户的值
    private String sourceValue; // 线索的值
    private String selectValue; // source 用线索的值，destValue 保留客户的值
    private String flag; // customer 为客户字段

    public String getFieldName() {
        return fieldName;
    }

    public String getDestField() {
        return destField;
    }

    public String getDestValue() {
        return destValue;
    }

    public String getSourceValue() {
        return sourceValue;
    }

    public String getSelectValue() {
        return selectValue;
    }

    /**
     * The only setter, so the chosen side is the one value that changes after the object is built.
     */
    public void setSelectValue(String selectValue) {
        this.selectValue = selectValue;
    }

    public String getFlag() {
        return flag;
    }
}
