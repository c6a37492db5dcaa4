/*
 * Serializable description of a form template, with an id, name and icon and an int isForceFlow
 * flag that can be set but has no getter.
 */
package com.elvania.crm.data.model.form;

import java.io.Serializable;

public class FormTemplate implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    private String icon;
    /**
     * An int, not a boolean; no range of values is checked here.
     */
    private int isForceFlow;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIsForceFlow(int isForceFlow) {
        this.isForceFlow = isForceFlow;
    }
}
