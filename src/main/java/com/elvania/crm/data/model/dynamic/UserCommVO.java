/*
 * Plain serializable pair of a user id and a display name; it has no ORMLite annotations, so it is
 * not mapped to a table of its own.
 */
package com.elvania.crm.data.model.dynamic;

import java.io.Serializable;

/**
 * A user named (@) in a comment.
 */
public class UserCommVO implements Serializable {
    private static final long serialVersionUID = 5215962396330186752L;

    private Long userId;
    private String name;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
