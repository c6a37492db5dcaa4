package com.elvania.crm.data.model.dynamic;

import java.io.Serializable;

/**
 * Payload of a dynamic notification (@me, like, reply, comment): the post it is about.
 */
public class DynamicAlertContent implements Serializable {
    private static final long serialVersionUID = -7207370164209283072L;

    private String dynamicId;

    public String getDynamicId() {
        return dynamicId;
    }

    public void setDynamicId(String dynamicId) {
        this.dynamicId = dynamicId;
    }
}
