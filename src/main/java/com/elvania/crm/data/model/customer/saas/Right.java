/*
 * Maps one privilege row to the ORMLite table comm_right, with RightDaoImpl named as the DAO
 * class. Each of the five fields is a column, reached only through plain accessors. The class
 * declares no id column of its own and no equals, so two instances with identical values remain
 * distinct objects.
 */
package com.elvania.crm.data.model.customer.saas;

import com.elvania.crm.data.model.DbEntity;
import com.elvania.crm.storage.dao.RightDaoImpl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/** A privilege of the user (module + object + action) for a department, kept in the local Right table. */
@DatabaseTable(tableName = "comm_right", daoClass = RightDaoImpl.class)
public class Right extends DbEntity implements Serializable {

    @DatabaseField
    private Long userId;
    @DatabaseField
    private Long deptId;
    /**
     * module, object and action are stored exactly as given, with no check or normalization here.
     */
    @DatabaseField
    private String module;
    @DatabaseField
    private String object;
    @DatabaseField
    private String action;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getDeptId() {
        return deptId;
    }

    public void setDeptId(Long deptId) {
        this.deptId = deptId;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getObject() {
        return object;
    }

    public void setObject(String object) {
        this.object = object;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
