/*
 * Plain value object for the outcome of a delete: an id, an info message and an integer status.
 * equals and hashCode both use all three fields, and two null ids or two null infos count as
 * equal.
 */
package com.elvania.crm.data.model.dynamic;

public class DeleteDynamicResult {
    /**
     * A new instance starts with status 0; this class never assigns -1 itself.
     */
    public static final int STATUS_DELETE_SETTING = -1;

    private String id;
    private String info;
    private int status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DeleteDynamicResult that = (DeleteDynamicResult) o;

        if (status != that.status) return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        return info != null ? info.equals(that.info) : that.info == null;

    }

    @Override
    public int hashCode() {
        // Fields are folded with the usual 31 multiplier, null counting as 0; for example, id
        // null, info null and status -1 give 0, then 0, then -1.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (info != null ? info.hashCode() : 0);
        result = 31 * result + status;
        return result;
    }

    @Override
    public String toString() {
        return "DeleteDynamicResult{" +
                "id='" + id + '\'' +
                ", info='" + info + '\'' +
                ", status=" + status +
                '}';
    }
}
