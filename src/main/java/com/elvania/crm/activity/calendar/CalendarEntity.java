/*
 * Bundles one calendar load: schedules, scheduled tasks, approvals and the user's filter settings,
 * each a plain list that is set and read as it is.
 */
package com.elvania.crm.activity.calendar;

import com.elvania.crm.data.model.task.ScheduleTask;
import java.util.List;

public class CalendarEntity {

    /**
     * The lists are stored exactly as given, with no copy and no null replacement, so any getter
     * returns null when its setter was never called.
     */
    private List<Schedlues> calendarList;
    private List<ScheduleTask> taskList;
    private List<ApprovalEntity> aprvList;
    private List<CalendarFilter> userSetting;

    public List<Schedlues> getCalendarList() {
        return calendarList;
    }

    public void setCalendarList(List<Schedlues> calendarList) {
        this.calendarList = calendarList;
    }

    public List<ScheduleTask> getTaskList() {
        return taskList;
    }

    public void setTaskList(List<ScheduleTask> taskList) {
        this.taskList = taskList;
    }

    public List<ApprovalEntity> getAprvList() {
        return aprvList;
    }

    public void setAprvList(List<ApprovalEntity> aprvList) {
        this.aprvList = aprvList;
    }

    public List<CalendarFilter> getUserSetting() {
        return userSetting;
    }

    public void setUserSetting(List<CalendarFilter> userSetting) {
        this.userSetting = userSetting;
    }
}
