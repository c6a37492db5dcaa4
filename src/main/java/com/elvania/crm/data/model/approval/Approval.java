/*
 * Stored approval entry in table approval through its custom DAO. It keeps the user, order,
 * action, type, read flag and creator name as columns.
 */
package com.elvania.crm.data.model.approval;

import com.elvania.crm.data.model.DbEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "approval", daoClass = com.elvania.crm.storage.dao.approval.ApprovalDaoImpl.class)
public class Approval extends DbEntity {

    @DatabaseField private Long userId;
    @DatabaseField private Long orderId;
    /**
     * The fields action, type and isRead, like userId, have no accessors here, so only orderId and
     * creatorName are reachable from outside.
     */
    @DatabaseField private int action;
    @DatabaseField private int type;
    @DatabaseField private int isRead;
    @DatabaseField private String creatorName;

    public Long getOrderId() {
        return orderId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }
}
