/*
 * Carries a task id with its attachment list, both read only through getters.
 */
package com.elvania.crm.data.model.task;

import java.util.List;

public class TaskResult {

    private Long id;
    private List<TaskAttachment> attList;

    public Long getId() {
        return id;
    }

    public List<TaskAttachment> getAttList() {
        return attList;
    }
}
