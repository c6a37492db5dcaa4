/*
 * Carries one selectable value of a filter: an id and label, a value string, a checked flag, an
 * optional date range, region fields and a parent id. equals and hashCode use only id, so sets and
 * list lookups treat two values with the same id as one choice, even when their labels or checked
 * states differ. Three constructors cover the empty form, the id-plus-label form and the
 * child-of-a-parent form.
 */
package com.elvania.crm.data.model.customer;

import java.io.Serializable;

/** A value of a filter item. */
public class FilterItemValue implements Serializable {

    private Long id;
    private String label;
    private String value;
    /**
     * checked is primitive and starts false, so a new value is unselected until setChecked(true).
     */
    private boolean checked;
    /**
     * startDate and endDate are boxed and stay null until set, so a value without a range has both
     * null.
     */
    private Long startDate;
    private Long endDate;
    private String province;
    private String city;
    private String area;
    private Long parentId;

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

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    /**
     * Leaves every reference field null and checked false.
     */
    public FilterItemValue() {
    }

    public FilterItemValue(Long id, String label) {
        this.id = id;
        this.label = label;
    }

    /** A value of the filter item parentId: its label, id and the value sent to the server. */
    public FilterItemValue(Long parentId, String label, Long id, String value) {
        // Takes its arguments as parentId, label, id, value, while the two-argument form takes id,
        // label; both id arguments are Long, so swapping them still compiles.
        this.parentId = parentId;
        this.label = label;
        this.id = id;
        this.value = value;
    }

    /** Values are the same choice when their ids are. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FilterItemValue)) return false;
        FilterItemValue that = (FilterItemValue) o;
        // Two values with null ids are equal, and a null id never equals a non-null one; for
        // example, ids 5 and 5 with labels A and B are equal.
        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        // Agrees with equals: a null id hashes to 0, otherwise the hash is Long.hashCode, so equal
        // values share a hash.
        return id != null ? id.hashCode() : 0;
    }
}
