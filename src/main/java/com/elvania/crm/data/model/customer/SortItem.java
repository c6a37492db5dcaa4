/*
 * Describes one sort choice with an id, label, value, checked flag and optional date range, all as
 * plain mutable fields. Unlike FilterItemValue, it does not override equals or hashCode, so two
 * instances with the same id are distinct in sets and in list removal.
 */
package com.elvania.crm.data.model.customer;

import java.io.Serializable;

/** A sort choice of a list. */
public class SortItem implements Serializable {
    private Long startDate;
    private Long endDate;


    private Long id;
    private String label;
    private String value;
    private boolean checked;

    public SortItem() {
    }

    /**
     * Takes label before id, the reverse of FilterItemValue's two-argument constructor.
     */
    public SortItem(String label, Long id) {
        this.label = label;
        this.id = id;
    }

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

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public Long getStartDate() {
        return startDate;
    }

    public void setStartDate(Long startDate) {
        this.startDate = startDate;
    }

    public Long getEndDate() {
        return endDate;
    }

    public void setEndDate(Long endDate) {
        this.endDate = endDate;
    }
}
