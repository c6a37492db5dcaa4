/*
 * A request body made of an action plus either a data map, or filters with optional sorts, and a
 * user setting that can be added afterwards.
 */
package com.elvania.crm.data.model.schedule;

import com.elvania.crm.activity.calendar.CalendarFilter;
import java.util.List;
import java.util.Map;

public class Prarams {

    private String action;
    private Map<String, Object> data;
    private List<Filter> filters;
    private List<Sort> sorts;
    private List<CalendarFilter> userSetting;

    public void setUserSetting(List<CalendarFilter> userSetting) {
        this.userSetting = userSetting;
    }

    public Prarams(String action, Map<String, Object> data) {
        this.action = action;
        this.data = data;
    }

    public Prarams(String action, List<Filter> filters) {
        this.action = action;
        this.filters = filters;
    }

    public Prarams(String action, List<Filter> filters, List<Sort> sorts) {
        // Reuses the filter constructor for action and filters, then adds the sorts; data stays
        // null.
        this(action, filters);
        this.sorts = sorts;
    }
}
