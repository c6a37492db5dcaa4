/*
 * A schedule tag whose identity is its id alone, so lookups in lists and hash sets match a tag
 * whatever its name or colour.
 */
package com.elvania.crm.activity.calendar;

import java.io.Serializable;

/**
 * A schedule tag (type): id, name and colour (hex without '#'). Two tags are equal when their ids are.
 */
public class CalendarType implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    private String color;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CalendarType)) {
            return false;
        }
        CalendarType other = (CalendarType) o;
        // Null-safe comparison of ids: two tags whose ids are both null are equal, so any two tags
        // without an id match each other.
        return id == null ? other.id == null : id.equals(other.id);
    }

    @Override
    public int hashCode() {
        // Agrees with equals by hashing only the id, with 0 for null; changing the id of a tag
        // already in a hash set makes it unfindable there.
        return id == null ? 0 : id.hashCode();
    }
}
