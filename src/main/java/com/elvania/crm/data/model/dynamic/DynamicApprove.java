/*
 * Maps one ORMLite row of table DynamicApprove through DynamicApproveDaoImpl, pairing a post id
 * with a user id.
 */
package com.elvania.crm.data.model.dynamic;

import com.elvania.crm.data.model.DbEntity;
import com.elvania.crm.storage.dao.dynamic.DynamicApproveDaoImpl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A like ("赞") of a post by a user.
 */
@DatabaseTable(tableName = "DynamicApprove", daoClass = DynamicApproveDaoImpl.class)
public class DynamicApprove extends DbEntity implements Serializable {
    private static final long serialVersionUID = -6110387316419485696L;

    /**
     * No unique index ties dynamicId to userId here, so callers must check for an existing row
     * before inserting a second like by the same user.
     */
    @DatabaseField
    private String dynamicId;
    @DatabaseField
    private Long userId;

    public String getDynamicId() {
        return dynamicId;
    }

    public void setDynamicId(String dynamicId) {
        this.dynamicId = dynamicId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
