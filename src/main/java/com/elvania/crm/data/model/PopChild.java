/*
 * Leaf item of a two-level pop-up list, shown by its name and identified by a boxed Long id that
 * may be null.
 */
package com.elvania.crm.data.model;

import java.io.Serializable;

/**
 * A child item of a pop-up list.
 */
public class PopChild implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String name;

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
}
