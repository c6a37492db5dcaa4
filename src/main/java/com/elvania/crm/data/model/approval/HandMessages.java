/*
 * Wraps one read-only message string; unlike its neighbours, it is not Serializable.
 */
package com.elvania.crm.data.model.approval;

public class HandMessages {

    private String message;

    public String getMessage() {
        return message;
    }
}
