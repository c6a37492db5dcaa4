/*
 * Holds one person's activity-record count together with the creator id; the fields have getters
 * only and no setters.
 */
package com.elvania.crm.data.model.Count;

import java.io.Serializable;

/**
 * 某人的活动记录条数
 */
public class CountInfo implements Serializable {

    private int count;
    private Long createBy;

    public int getCount() {
        return count;
    }

    public Long getCreateBy() {
        return createBy;
    }
}
