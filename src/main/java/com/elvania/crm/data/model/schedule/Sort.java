/*
 * One sort order, made of a field name and an order text, fixed at construction.
 */
package com.elvania.crm.data.model.schedule;

public class Sort {

    private String field;
    private String order;

    public Sort(String field, String order) {
        this.field = field;
        this.order = order;
    }
}
