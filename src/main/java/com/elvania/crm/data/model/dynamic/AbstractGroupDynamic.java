/*
 * Adds to AbstractDynamic a set of ORMLite columns that tie an item to the group, record,
 * department or user group it belongs to. Each field has a plain getter and setter with no checks,
 * so any mix of them may be filled at once. ORMLite also reads @DatabaseField on superclass
 * fields, so these columns land in the table of each concrete subclass.
 */
package com.elvania.crm.data.model.dynamic;

import com.j256.ormlite.field.DatabaseField;

/**
 * A post with the place it belongs to: a record (groupId, groupTypeId as Common.ItemTypeEnum,
 * itemTypeId/Text/Value), a department or a user group.
 */
public abstract class AbstractGroupDynamic extends AbstractDynamic {
    /**
     * Fixed serial id; changing it stops Java deserialization of instances written with the old
     * value.
     */
    private static final long serialVersionUID = -2311622454389577920L;

    @DatabaseField
    private Long groupId;
    @DatabaseField
    private String groupName;
    /**
     * Primitive int, so an unset group type reads and persists as 0 rather than null, unlike the
     * boxed ids around it.
     */
    @DatabaseField
    private int groupTypeId;
    @DatabaseField
    private String itemTypeId;
    @DatabaseField
    private String itemTypeText;
    @DatabaseField
    private String itemTypeValue;
    /**
     * Boxed Long, so a row with no item stores null instead of 0.
     */
    @DatabaseField
    private Long itemId;
    @DatabaseField
    private String depId;
    @DatabaseField
    private String depName;
    @DatabaseField
    private String userGroupId;

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getGroupTypeId() {
        return groupTypeId;
    }

    public void setGroupTypeId(int groupTypeId) {
        this.groupTypeId = groupTypeId;
    }

    public String getItemTypeId() {
        return itemTypeId;
    }

    public void setItemTypeId(String itemTypeId) {
        this.itemTypeId = itemTypeId;
    }

    public String getItemTypeText() {
        return itemTypeText;
    }

    public void setItemTypeText(String itemTypeText) {
        this.itemTypeText = itemTypeText;
    }

    public String getItemTypeValue() {
        return itemTypeValue;
    }

    public void setItemTypeValue(String itemTypeValue) {
        this.itemTypeValue = itemTypeValue;
    }

    public Long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    public String getDepId() {
        return depId;
    }

    public void setDepId(String depId) {
        this.depId = depId;
    }

    public String getDepName() {
        return depName;
    }

    public void setDepName(String depName) {
        this.depName = depName;
    }

    public String getUserGroupId() {
        return userGroupId;
    }

    public void setUserGroupId(String userGroupId) {
        this.userGroupId = userGroupId;
    }
}
