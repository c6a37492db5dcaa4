/*
 * Describes one configurable form field: its label, mapping name and type string, flags such as
 * required, editable or unique, length and order limits, a current value and a loosely typed set
 * of options. The options are stored as a raw Object. getValues exposes them as a list of maps
 * only when the field has a combobox id or the combobox type, and returns null otherwise. Equality
 * and hashing follow id when it is set and fall back to identity, so lists and sets treat items
 * with the same id as one.
 */
package com.elvania.crm.data.model.customer.saas;

import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.approval.CombboxValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CustomItem implements Serializable {
    
    /**
     * String constants that this class itself never reads; they have no effect on its behaviour.
     */
    public static final String ID = "id";
    public static final String LABLE = "lable";
    public static final String STATUSNAME = "statusName";
    public static final String ISNull = "isNull";
    public static final String HASSWIPEMENU = "hasSwipeMenu";
    
    /**
     * Compared with -1 in getValues. Any other value makes getValues treat the stored values as an
     * option list.
     */
    private Long comboxid;

    private String defaultValue;

    private boolean deleteable;

    private String ftype;

    private boolean has_default_value;

    private Long id;

    private boolean isCheckRepeat;

    private boolean isCommon;

    private boolean isDefine;

    private boolean isDelete;

    private boolean isDisable;

    private boolean isEditable;

    private boolean isMust;

    private boolean isUnique;

    private String lable;

    private String mappingName;

    private String mappingFieldName;

    private int maxLen;

    private int sortOrder;

    /**
     * Raw option data, either a String or an object that getValues casts to a list of maps; only
     * getValues interprets it.
     */
    private Object values;

    private ArrayList<CombboxValue> valuesList;

    private String value;
    
    private boolean isFilter;
    
    private boolean isNumber;

    private boolean isHelp;
    
    /**
     * Primitive, so an unset parent reads as 0 rather than null.
     */
    private long parentId;

    private boolean hasSwipeMenu;

    private String money;

    private String people;

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getPeople() {
        return people;
    }

    public void setPeople(String people) {
        this.people = people;
    }

    public CustomItem() {

    }

    /**
     * Fields not passed here keep Java defaults: id and comboxid are null, flags are false and
     * numbers are 0.
     */
    public CustomItem(String lable, String mappingName, boolean isCommon, boolean isMust,
            boolean isEditable, String ftype, String value) {
        super();
        this.lable = lable;
        this.mappingName = mappingName;
        this.isCommon = isCommon;
        this.isMust = isMust;
        this.isEditable = isEditable;
        this.ftype = ftype;
        this.value = value;
    }

    /**
     * Same as the previous constructor, plus the money and people strings.
     */
    public CustomItem(String lable, String mappingName, boolean isCommon, boolean isMust,
                      boolean isEditable, String ftype, String value, String money, String people) {
        super();
        this.lable = lable;
        this.mappingName = mappingName;
        this.isCommon = isCommon;
        this.isMust = isMust;
        this.isEditable = isEditable;
        this.ftype = ftype;
        this.value = value;
        this.money = money;
        this.people = people;
    }

    public Long getComboxid() {
        return comboxid;
    }

    public void setComboxid(Long comboxid) {
        this.comboxid = comboxid;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean isDeleteable() {
        return deleteable;
    }

    public void setDeleteable(boolean deleteable) {
        this.deleteable = deleteable;
    }

    public String getFtype() {
        return ftype;
    }

    public void setFtype(String ftype) {
        this.ftype = ftype;
    }

    public boolean isHas_default_value() {
        return has_default_value;
    }

    public void setHas_default_value(boolean has_default_value) {
        this.has_default_value = has_default_value;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean isCheckRepeat() {
        return isCheckRepeat;
    }

    public void setIsCheckRepeat(boolean isCheckRepeat) {
        this.isCheckRepeat = isCheckRepeat;
    }

    public boolean isCommon() {
        return isCommon;
    }

    public void setCommon(boolean isCommon) {
        this.isCommon = isCommon;
    }

    public boolean isDefine() {
        return isDefine;
    }

    public void setDefine(boolean isDefine) {
        this.isDefine = isDefine;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }

    public boolean isDisable() {
        return isDisable;
    }

    public void setDisable(boolean isDisable) {
        this.isDisable = isDisable;
    }

    public boolean isEditable() {
        return isEditable;
    }

    public void setEditable(boolean isEditable) {
        this.isEditable = isEditable;
    }

    public boolean isMust() {
        return isMust;
    }

    public void setMust(boolean isMust) {
        this.isMust = isMust;
    }

    public boolean isUnique() {
        return isUnique;
    }

    public void setUnique(boolean isUnique) {
        this.isUnique = isUnique;
    }

    public String getLable() {
        return lable;
    }

    public void setLable(String lable) {
        this.lable = lable;
    }

    public String getMappingName() {
        return mappingName;
    }

    public void setMappingName(String mappingName) {
        this.mappingName = mappingName;
    }

    public String getMappingFieldName() {
        return mappingFieldName;
    }

    public void setMappingFieldName(String mappingFieldName) {
        this.mappingFieldName = mappingFieldName;
    }

    public int getMaxLen() {
        return maxLen;
    }

    public void setMaxLen(int maxLen) {
        this.maxLen = maxLen;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }


    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isFilter()
    {
        return isFilter;
    }

    public void setIsFilter(boolean isFilter)
    {
        this.isFilter = isFilter;
    }

    public boolean isNumber() {
        return isNumber;
    }

    public void setNumber(boolean isNumber) {
        this.isNumber = isNumber;
    }

    /**
     * comboxid must be non-null because it is unboxed for the comparison, and ftype must be
     * non-null when comboxid is -1. For example, comboxid 12 with a list in values returns that
     * list. comboxid -1 with a non-combobox type returns null without looking at values. A String
     * in values yields null on either path.
     */
    public List<Map<String, Object>> getValues() {

        //comboxid不为-1或类型为下拉框时，values不是字符串则作为列表返回
        if (comboxid != -1L || ftype.equals(Common.CustomItemType.COMBOBOX.getValue())) {
            if (values instanceof String) {
                return null;
            } else {
                // Unchecked cast: null passes through unchanged, and a non-List object throws
                // ClassCastException here.
                return (List<Map<String, Object>>) values;
            }
        } else
            return null;
    }

    public void setValues(Object values) {
        this.values = values;
    }

    @Override
    public boolean equals(Object o) {
        // Only the other item's id has to be non-null and equal to this one's. A match ignores
        // every other field; otherwise Object.equals falls back to identity.
        if (o != null && o instanceof CustomItem) {
            Long id = ((CustomItem) o).getId();
            if (id != null && id.equals(getId()))
                return true;
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: items with the same id get the same hash, and items without an id
        // use the identity hash.
        Long id = getId();
        return id != null ? id.hashCode() : super.hashCode();
    }

    public boolean isHelp() {
        return isHelp;
    }

    public void setHelp(boolean help) {
        isHelp = help;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public boolean isHasSwipeMenu() {
        return hasSwipeMenu;
    }

    public void setHasSwipeMenu(boolean hasSwipeMenu) {
        this.hasSwipeMenu = hasSwipeMenu;
    }
}
