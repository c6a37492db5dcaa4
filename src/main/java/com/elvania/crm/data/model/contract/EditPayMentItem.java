/*
 * Describes one field of a payment edit form: its label, field type, required and editable flags,
 * current string value, mapped name and an untyped options payload. The fields are public and are
 * also reached through getters and setters. getValues turns the payload into a list of option maps
 * only for combobox fields.
 */
package com.elvania.crm.data.model.contract;

import com.elvania.crm.data.constant.Common;

import java.util.List;
import java.util.Map;

public class EditPayMentItem {
    public String mLable;
    public String ftype;
    public boolean isMust;
    public boolean isEditable;
    public boolean isCommon;
    public String value;
    public String mappingName;
    public Object values;

    /**
     * Leaves value null and isCommon false; the seven-argument constructor below also sets value.
     */
    public EditPayMentItem(String mLable, String ftype, boolean isMust, boolean isEditable, Object values, String mappingName) {
        this.mLable = mLable;
        this.ftype = ftype;
        this.isMust = isMust;
        this.isEditable = isEditable;
        this.mappingName = mappingName;
        this.values = values;
    }

    public EditPayMentItem(String mLable, String ftype, boolean isMust, boolean isEditable,
                           Object values, String mappingName, String value) {
        super();
        this.mLable = mLable;
        this.ftype = ftype;
        this.isMust = isMust;
        this.isEditable = isEditable;
        this.mappingName = mappingName;
        this.values = values;
        this.value = value;
    }

    public EditPayMentItem() {
    }

    public String getLable() {
        return mLable;
    }

    public void setLable(String mLable) {
        this.mLable = mLable;
    }

    public String getFtype() {
        return ftype;
    }

    public void setFtype(String ftype) {
        this.ftype = ftype;
    }

    public boolean isMust() {
        return isMust;
    }

    public void setMust(boolean isMust) {
        this.isMust = isMust;
    }

    public boolean isEditable() {
        return isEditable;
    }

    public void setEditable(boolean isEditable) {
        this.isEditable = isEditable;
    }

    public boolean isCommon() {
        return isCommon;
    }

    public void setCommon(boolean isCommon) {
        this.isCommon = isCommon;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getMappingName() {
        return mappingName;
    }

    public void setMappingName(String mappingName) {
        this.mappingName = mappingName;
    }

    public List<Map<String,Object>> getValues() {
        // ftype must be non-null here, or equals throws NullPointerException. The payload is cast
        // only when ftype matches the string that COMBOBOX.getValue() returns and values is not a
        // String. That cast checks only that values is a List, so any other non-String type throws
        // ClassCastException, and the element maps go unchecked. Every other case returns null,
        // for example a combobox whose values is a String.
        if (ftype.equals(Common.CustomItemType.COMBOBOX.getValue())) {
            if (!(values instanceof String))
                return (List<Map<String, Object>>) values;
        }
        return null;
    }

    public void setValues(Object values) {
        this.values = values;
    }

}
