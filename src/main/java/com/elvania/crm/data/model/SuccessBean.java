/*
 * Single boolean answer, false by default, so a reply that lacks the field reads as failure.
 */
package com.elvania.crm.data.model;

import java.io.Serializable;

/**
 * A plain success flag.
 */
public class SuccessBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
