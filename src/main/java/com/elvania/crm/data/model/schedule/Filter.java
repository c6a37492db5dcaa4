/*
 * One query condition made of an operator, a field and a value, fixed at construction; it has no
 * getters or setters.
 */
package com.elvania.crm.data.model.schedule;

public class Filter {

    private String op;
    private String field;
    private String value;

    public Filter(String op, String field, String value) {
        this.op = op;
        this.field = field;
        this.value = value;
    }
}
