/*
 * Plain mutable holder of three strings, filter, type and values, that together make one
 * list-query condition; no field is checked or parsed here.
 */
package com.elvania.crm.data.model;

import java.io.Serializable;

/**
 * One filter condition of a list query.
 */
public class Filters implements Serializable {

    private static final long serialVersionUID = 1L;

    private String filter;

    private String type;

    /**
     * Held as one string despite its plural name; this class does no splitting of it.
     */
    private String values;

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValues() {
        return values;
    }

    public void setValues(String values) {
        this.values = values;
    }
}
