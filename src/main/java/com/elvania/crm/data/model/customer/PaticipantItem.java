/*
 * Groups employees under a named heading, with canAdd and addName describing an optional add
 * entry; all fields are plain and mutable.
 */
package com.elvania.crm.data.model.customer;

import java.util.List;
import com.elvania.crm.data.model.Employee;

import java.io.Serializable;

/** A group of the sales team screen. */
public class PaticipantItem implements Serializable {

    private String name;
    private List<Employee> items;
    /**
     * canAdd is primitive and starts false, so a group offers no add entry unless it is set;
     * getItems returns the stored list reference, which may be null.
     */
    private boolean canAdd;
    private String addName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Employee> getItems() {
        return items;
    }

    public void setItems(List<Employee> items) {
        this.items = items;
    }

    public boolean isCanAdd() {
        return canAdd;
    }

    public void setCanAdd(boolean canAdd) {
        this.canAdd = canAdd;
    }

    public String getAddName() {
        return addName;
    }

    public void setAddName(String addName) {
        this.addName = addName;
    }
}
