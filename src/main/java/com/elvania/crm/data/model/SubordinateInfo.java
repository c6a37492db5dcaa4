/*
 * Groups two lists for the login user, departments and users. Each Department also has its own
 * userList field, separate from this top-level users list.
 */
package com.elvania.crm.data.model;

import java.io.Serializable;
import java.util.List;

/**
 * Subordinate departments and users of the login user.
 */
public class SubordinateInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Department> departments;

    private List<Employee> users;

    public List<Department> getDepartments() {
        return departments;
    }

    public void setDepartments(List<Department> departments) {
        this.departments = departments;
    }

    public List<Employee> getUsers() {
        return users;
    }

    public void setUsers(List<Employee> users) {
        this.users = users;
    }
}
