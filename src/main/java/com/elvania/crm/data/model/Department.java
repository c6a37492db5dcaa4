/*
 * Department model stored in table comm_department through its custom DAO. Only id, deptName and
 * parentId are persisted columns. The name, the employee and managed-user lists, the online count
 * and the checked flag live in memory only. The checked flag can be flipped with toggle or set
 * directly.
 */
package com.elvania.crm.data.model;

import com.elvania.crm.storage.dao.DepartmentDaoImpl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;
import java.util.List;

/**
 * A department with its employees.
 */
@DatabaseTable(tableName = "comm_department", daoClass = DepartmentDaoImpl.class)
public class Department extends DbEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Department id carried by the data, separate from the generated local row id kept in the base
     * class.
     */
    @DatabaseField
    private Long id;

    @DatabaseField
    private String deptName;

    @DatabaseField
    private Long parentId;

    /**
     * Not a stored column, unlike deptName; both have getters, and nothing here keeps the two in
     * step.
     */
    private String name;

    private List<Employee> userList;

    private List<ManageUser> manageUserList;

    private int onlines;

    /**
     * Selection state; it is not a column, so a row read back from the table starts with it false.
     */
    private boolean checked;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Employee> getUserList() {
        return userList;
    }

    public void setUserList(List<Employee> userList) {
        this.userList = userList;
    }

    public List<ManageUser> getManageUserList() {
        return manageUserList;
    }

    public void setManageUserList(List<ManageUser> manageUserList) {
        this.manageUserList = manageUserList;
    }

    public int getOnlines() {
        return onlines;
    }

    public void setOnlines(int onlines) {
        this.onlines = onlines;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Returns the same field as isChecked, for callers that use the get prefix.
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
