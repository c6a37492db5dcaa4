/*
 * Pairs a report id with its int status; both are primitives, so unset values read as 0.
 */
package com.elvania.crm.data.model.workreport;

public class WorkReportStatus {

    private long id;
    private int status;

    public long getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }
}
