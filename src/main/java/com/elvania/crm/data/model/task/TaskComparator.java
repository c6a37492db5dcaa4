package com.elvania.crm.data.model.task;

import java.util.Comparator;

/**
 * Sorts tasks by createdDate as plain strings, so date strings in the same fixed-width format sort
 * chronologically.
 */
public class TaskComparator implements Comparator<ScheduleTask> {

    private boolean order;

    public TaskComparator(boolean order) {
        this.order = order;
    }

    /**
     * order true gives ascending dates and false gives descending. Tasks with a null date
     * sort after all dated tasks and compare equal to each other.
     */
    @Override
    public int compare(ScheduleTask lhs, ScheduleTask rhs) {

        final String beginDate = lhs.getCreatedDate();
        final String beginDate1 = rhs.getCreatedDate();

        if (beginDate != null && beginDate1 != null) {
            if (beginDate.compareTo(beginDate1) > 0) {
                return !order ? -1 : 1;
            } else if (beginDate.compareTo(beginDate1) < 0) {
                return order ? -1 : 1;
            } else {
                return 0;
            }
        } else if (beginDate == null && beginDate1 == null) {
            return 0;
        } else {
            return beginDate == null ? 1 : -1;
        }
    }
}
