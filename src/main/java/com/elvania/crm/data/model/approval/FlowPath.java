/*
 * Pairs a path name with its executor's id, a nullable Long; both are read-only.
 */
package com.elvania.crm.data.model.approval;

import java.io.Serializable;

public class FlowPath implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private Long executorId;

    public String getName() {
        return name;
    }

    public Long getExecutorId() {
        return executorId;
    }
}
