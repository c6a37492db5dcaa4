/*
 * Pairs a list of task comments with a list of employees, both read only through getters.
 */
package com.elvania.crm.data.model.task;

import com.elvania.crm.data.model.Employee;
import java.util.List;

public class TaskCommentInfo {

    private List<TaskComment> comments;
    private List<Employee> userInfo;

    public List<TaskComment> getComments() {
        return comments;
    }

    public List<Employee> getUserInfo() {
        return userInfo;
    }
}
