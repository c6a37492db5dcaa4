/*
 * Maps one ORMLite row of table DynamicType through DynamicTypeDaoImpl. A post gets one row for
 * each list it is indexed in, so dynamicId alone is not unique in this table.
 */
package com.elvania.crm.data.model.dynamic;

import com.elvania.crm.data.model.DbEntity;
import com.elvania.crm.storage.dao.dynamic.DynamicTypeDaoImpl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Index row: which feed list (dynamicType), user feed (userId) or group feed (groupId) shows a
 * post, ordered by createDate. Failed sends (isSendFailed) survive a reload of the list.
 */
@DatabaseTable(tableName = "DynamicType", daoClass = DynamicTypeDaoImpl.class)
public class DynamicType extends DbEntity implements Serializable {
    private static final long serialVersionUID = 4602465740379131904L;

    @DatabaseField
    private String dynamicId;
    /**
     * Stored as long although other code carries feed types as int, as DynamicServiceBase does; an
     * int widens into setDynamicType without loss.
     */
    @DatabaseField
    private long dynamicType;
    @DatabaseField
    private Long userId;
    @DatabaseField
    private String groupId;
    /**
     * Kept as a String, so sorting by createDate is a text sort; it matches time order only if
     * every value uses one fixed-width format.
     */
    @DatabaseField
    private String createDate;
    /**
     * Has a setter but no getter in this class; ORMLite reads the field directly, so the flag is
     * still stored.
     */
    @DatabaseField
    private boolean isSendFailed;

    public String getDynamicId() {
        return dynamicId;
    }

    public void setDynamicId(String dynamicId) {
        this.dynamicId = dynamicId;
    }

    public long getDynamicType() {
        return dynamicType;
    }

    public void setDynamicType(long dynamicType) {
        this.dynamicType = dynamicType;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setSendFailed(boolean isSendFailed) {
        this.isSendFailed = isSendFailed;
    }
}
