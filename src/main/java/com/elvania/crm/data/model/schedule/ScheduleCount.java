/*
 * A count paired with a start time, both filled from outside; startTimeFm may be null.
 */
package com.elvania.crm.data.model.schedule;

public class ScheduleCount {

    private int countFm;
    private Long startTimeFm;

    public int getCountFm() {
        return countFm;
    }

    public Long getStartTimeFm() {
        return startTimeFm;
    }
}
