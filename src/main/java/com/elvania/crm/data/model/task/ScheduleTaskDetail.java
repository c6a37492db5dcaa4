/*
 * Groups a ScheduleTask with its related employees, attachments and tags so they can be passed
 * around as one value; the two constructors fill either the first two parts or the first three.
 */
package com.elvania.crm.data.model.task;

import com.elvania.crm.data.model.Employee;
import java.util.List;

public class ScheduleTaskDetail {

    private ScheduleTask entity;
    private List<Employee> relUserInfo;
    private List<TaskAttachment> attList;
    private List<Tag> tags;

    public ScheduleTask getEntity() {
        return entity;
    }

    public List<Employee> getRelUserInfo() {
        return relUserInfo;
    }

    public List<TaskAttachment> getAttList() {
        return attList;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public ScheduleTaskDetail(ScheduleTask entity, List<Employee> relUserInfo) {
        this.entity = entity;
        this.relUserInfo = relUserInfo;
    }

    /**
     * Chains to the two-argument constructor and then adds the attachments; built with the shorter
     * constructor, attList stays null, and neither constructor sets tags.
     */
    public ScheduleTaskDetail(ScheduleTask entity, List<Employee> relUserInfo, List<TaskAttachment> attList) {
        this(entity, relUserInfo);
        this.attList = attList;
    }
}
