/*
 * Reports one duplicate match: the field that matched, its content, and the matching customer's
 * name and owner, all read only.
 */
package com.elvania.crm.data.model.trail;

import java.io.Serializable;

/**
 * 线索与公海客户重复的信息
 */
public class TrailConflictInfo implements Serializable {

    private String fieldName;
    private String content;
    private String customerName;
    private String owner;

    public String getFieldName() {
        return fieldName;
    }

    public String getContent() {
        return content;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getOwner() {
        return owner;
    }
}
