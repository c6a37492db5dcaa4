package com.elvania.crm.data.model.dynamic;

import java.io.Serializable;

/**
 * Content of a dynamic notice: the dynamic it is about.
 */
public class DynamicAlertContent implements Serializable {
    private String dynamicId;

    public String getDynamicId() {
        return dynamicId;
    }
}
