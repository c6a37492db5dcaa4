/*
 * Maps a lead to the trail table, with contact, company, phone, owner, department, status, source,
 * tag and date columns. A list of tags and a list of denied permissions are carried on the object
 * but are not columns.
 */
package com.elvania.crm.data.model.trail;

import com.elvania.crm.data.model.DbEntity;
import com.elvania.crm.data.model.task.Tag;
import com.elvania.crm.storage.dao.Trail.TrailDaoImpl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

/**
 * 线索
 */
@DatabaseTable(tableName = "trail", daoClass = TrailDaoImpl.class)
public class TrailInfo extends DbEntity implements Serializable {

    /**
     * An ordinary column here; this class declares no ORMLite key of its own.
     */
    @DatabaseField
    private Long id;
    @DatabaseField
    private Long userId; // 本地缓存所属的登录用户
    @DatabaseField
    private boolean isHighSea;
    @DatabaseField
    private String name; // 联系人
    @DatabaseField
    private String compName; // 公司名称
    @DatabaseField
    private String compTel;
    @DatabaseField
    private String mobile;
    @DatabaseField
    private String tel;
    @DatabaseField
    private Long ownerId;
    @DatabaseField
    private Long dept;
    /**
     * Holds the status code; its display text sits in statusName, which is the only one of the two
     * with a setter.
     */
    @DatabaseField
    private String status;
    @DatabaseField
    private String statusName;
    @DatabaseField
    private Long dataSource;
    @DatabaseField
    private String visitorType; // AL 线索，AC/AI 客户，AS 公海客户
    @DatabaseField
    private String tag;
    @DatabaseField
    private String distributeStatusVal;
    @DatabaseField
    private String lastFollowPeriodVal;
    @DatabaseField
    private String createdDate;
    @DatabaseField
    private String updatedDate;
    /**
     * Not annotated, so ORMLite does not store it; a TrailInfo loaded from the table has null here
     * even if the lead had tags.
     */
    private List<Tag> tags;
    /**
     * Held in memory only, like tags; after a table read it is null, which carries no permission
     * information at all.
     */
    private List<String> deletePermissions; // 没有的权限：delete、detailLeads……

    /**
     * ORMLite creates rows through a no-argument constructor, so this one must stay.
     */
    public TrailInfo() {
    }

    /**
     * Sets only the id and leaves every other field at its default.
     */
    public TrailInfo(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public String getCompName() {
        return compName;
    }

    public String getCompTel() {
        return compTel;
    }

    public String getMobile() {
        return mobile;
    }

    public String getTel() {
        return tel;
    }

    public Long getOwnerId() {
        return ownerId;
    }

    public Long getDept() {
        return dept;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public Long getDataSource() {
        return dataSource;
    }

    public String getVisitorType() {
        return visitorType;
    }

    public String getTag() {
        return tag;
    }

    public String getDistributeStatusVal() {
        return distributeStatusVal;
    }

    public String getLastFollowPeriodVal() {
        return lastFollowPeriodVal;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public List<String> getDeletePermissions() {
        return deletePermissions;
    }
}
