/*
 * Maps one ORMLite row of table DynamicGroup through DynamicGroupDaoImpl. Departments and CRM
 * groups share this one table, and userId records which user a row belongs to.
 */
package com.elvania.crm.data.model.dynamic;

import com.elvania.crm.data.model.DbEntity;
import com.elvania.crm.storage.dao.dynamic.DynamicGroupDaoImpl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A department (dept) or a CRM group a post can be shown to.
 */
@DatabaseTable(tableName = "DynamicGroup", daoClass = DynamicGroupDaoImpl.class)
public class DynamicGroup extends DbEntity implements Serializable {
    private static final long serialVersionUID = -1425233946591418368L;

    /**
     * A plain column, not an ORMLite id; since both kinds live in one table, id alone does not say
     * which kind a row is, so read dept with it.
     */
    @DatabaseField
    private long id;
    @DatabaseField
    private String name;
    /**
     * Defaults to false, so a row reads as a CRM group unless setDept(true) is called.
     */
    @DatabaseField
    private boolean dept;
    @DatabaseField
    private Long userId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isDept() {
        return dept;
    }

    public void setDept(boolean dept) {
        this.dept = dept;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
