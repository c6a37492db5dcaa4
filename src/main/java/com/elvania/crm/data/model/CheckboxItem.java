/*
 * Holds one selectable entry: an id that is null until set, a label to show, and a checked flag
 * that starts false and changes only through setChecked.
 */
package com.elvania.crm.data.model;

import java.io.Serializable;

/**
 * One choice of a checkbox list.
 */
public class CheckboxItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String label;

    private boolean checked;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
