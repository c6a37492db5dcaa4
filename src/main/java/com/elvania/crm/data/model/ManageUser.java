/*
 * Row of table manage_user through its custom DAO, pairing a managed user with a module and that
 * user's department. The id, userId, module, displayName, deptId and depName fields are columns.
 * The checked flag lives in memory only and is flipped by toggle or set directly.
 */
package com.elvania.crm.data.model;

import com.elvania.crm.storage.dao.ManageUserDaoImpl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/**
 * A user whom the login user manages, per module.
 */
@DatabaseTable(tableName = "manage_user", daoClass = ManageUserDaoImpl.class)
public class ManageUser extends DbEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Record id from the data, separate from the base class's generated local row id.
     */
    @DatabaseField
    private Long id;

    @DatabaseField
    private Long userId;

    /**
     * Module this entry applies to, stored as plain text with no check against the module table.
     */
    @DatabaseField
    private String module;

    @DatabaseField
    private String displayName;

    @DatabaseField
    private Long deptId;

    @DatabaseField
    private String depName;

    /**
     * Not a column, so a row loaded from the table starts unchecked.
     */
    private boolean checked;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Long getDeptId() {
        return deptId;
    }

    public void setDeptId(Long deptId) {
        this.deptId = deptId;
    }

    public String getDepName() {
        return depName;
    }

    public void setDepName(String depName) {
        this.depName = depName;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Returns the same field as isChecked.
     */
    public boolean getChecked() {
        return checked;
    }

    /** Flips the checked state. */
    public void toggle() {
        checked = !checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
