/*
 * One calendar filter setting of a user: key, code, description, an int value and a sort order can
 * be changed through setters, while id and userId are only read.
 */
package com.elvania.crm.activity.calendar;

import java.io.Serializable;

public class CalendarFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String key;
    private String code;
    private String description;
    /**
     * value and sort are primitive ints and read as 0 when never set, unlike the boxed id and
     * userId, which read as null.
     */
    private int value;
    private int sort;
    private Long userId;

    public Long getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public Long getUserId() {
        return userId;
    }
}
