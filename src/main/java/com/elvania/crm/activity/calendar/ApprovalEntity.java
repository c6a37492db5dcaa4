/*
 * Serializable record of one approval shown on the calendar: id, names, state text and three
 * times, all read through getters only, so its values arrive by deserialisation rather than
 * through setters.
 */
package com.elvania.crm.activity.calendar;

import java.io.Serializable;

public class ApprovalEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    private String display_name;
    private String stateDes;
    /**
     * The creation, start and end times are boxed Longs, so each stays null when the data lacks
     * it.
     */
    private Long createon;
    private Long startTime;
    private Long endTime;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public String getStateDes() {
        return stateDes;
    }

    public Long getCreateon() {
        return createon;
    }

    public Long getStartTime() {
        return startTime;
    }

    public Long getEndTime() {
        return endTime;
    }
}
