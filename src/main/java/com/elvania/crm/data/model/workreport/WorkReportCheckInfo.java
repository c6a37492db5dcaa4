/*
 * Holds one checker's id and an int status, both read only; the status reads as 0 when absent.
 */
package com.elvania.crm.data.model.workreport;

import java.io.Serializable;

public class WorkReportCheckInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long checkerId;
    private int status;

    public Long getCheckerId() {
        return checkerId;
    }

    public int getStatus() {
        return status;
    }
}
