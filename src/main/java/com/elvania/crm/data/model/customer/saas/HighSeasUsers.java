package com.elvania.crm.data.model.customer.saas;

import java.io.Serializable;

/** A user of a high-seas pool; ismanager marks the pool managers. */
public class HighSeasUsers implements Serializable {

    private Long userId;
    private boolean ismanager;
    private User users;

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

    public User getUsers() {
        return users;
    }

    public void setUsers(User users) {
        this.users = users;
    }

    /** The user's record as the pool lists it. */
    public static class User implements Serializable {
        private Long id;

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }
    }
}
