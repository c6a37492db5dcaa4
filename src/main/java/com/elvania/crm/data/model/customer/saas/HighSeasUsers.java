package com.elvania.crm.data.model.customer.saas;

import java.io.Serializable;

/** A user of a high-seas pool; ismanager marks the pool managers. */
public class HighSeasUsers implements Serializable {

    private Long userId;
    private boolean ismanager;
    private String users;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public boolean ismanager() {
        return ismanager;
    }

    public void setIsmanager(boolean ismanager) {
        this.ismanager = ismanager;
    }

    public String getUsers() {
        return users;
    }

    public void setUsers(String users) {
        this.users = users;
    }
}
