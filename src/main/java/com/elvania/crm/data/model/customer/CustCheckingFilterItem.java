/*
 * Holds one checking-filter entry as a serializable value object: an int id, a scope flag and
 * three strings, each set and read through plain accessors. Equality and hashing cover all five
 * fields, so two items built from the same data are equal and share a hash code.
 */
package com.elvania.crm.data.model.customer;

import java.io.Serializable;

public class CustCheckingFilterItem implements Serializable {

    private int           filterId;
    private String        message;
    private String        name;
    private boolean       scope;
    private String        zhName;

    public void setFilterId(int filterId) {
        this.filterId = filterId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setScope(boolean scope) {
        this.scope = scope;
    }

    public void setZhName(String zhName) {
        this.zhName = zhName;
    }

    public int getFilterId() {
        return filterId;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public boolean isScope() {
        return scope;
    }

    public String getZhName() {
        return zhName;
    }

    /**
     * Two items are equal only when they have the same runtime class and every field matches. A
     * null string equals only null, so a null message never matches an empty one.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        CustCheckingFilterItem that = (CustCheckingFilterItem) obj;

        if (filterId != that.filterId) return false;
        if (scope != that.scope) return false;
        if (message != null ? !message.equals(that.message) : that.message != null) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        return zhName != null ? zhName.equals(that.zhName) : that.zhName == null;

    }

    @Override
    public int hashCode() {
        // Starts from filterId and folds in each field with multiplier 31, with nulls and false
        // counting as 0. For example, filterId 3 with scope true and all strings null steps
        // through 3, 93, 2883, 89374 and ends at 2770594.
        int result = filterId;
        result = 31 * result + (message != null ? message.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (scope ? 1 : 0);
        result = 31 * result + (zhName != null ? zhName.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "CustCheckingFilterItem{" +
                "filterId=" + filterId +
                ", message='" + message + '\'' +
                ", name='" + name + '\'' +
                ", scope=" + scope +
                ", zhName='" + zhName + '\'' +
                '}';
    }
}
