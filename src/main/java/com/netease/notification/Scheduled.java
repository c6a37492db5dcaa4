/*
 * Read-only holder of a task notice: its id, name, category, end date, and manager and operator
 * ids.
 */
package com.netease.notification;

import java.io.Serializable;

/**
 * Content of a task notice; category is a Type name.
 */
public class Scheduled implements Serializable {
    private Long id;
    private String name;
    private String category;
    private Long endDate;
    private Long manager;
    private Long operator;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public Long getEndDate() {
        return endDate;
    }

    public Long getManager() {
        return manager;
    }

    public Long getOperator() {
        return operator;
    }

    /**
     * category stays a plain String, so a name outside these constants only fails when it is
     * turned into a Type with valueOf.
     */
    public enum Type {
        delegate, finish, distribute, cancelResponsible, cancelParticipants, expiration, delete, comment
    }
}
