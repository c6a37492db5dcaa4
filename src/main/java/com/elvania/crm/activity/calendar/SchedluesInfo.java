/*
 * Adds a user name to the inherited user id; Schedlues uses it for participants and visibility
 * range.
 */
package com.elvania.crm.activity.calendar;

public class SchedluesInfo extends SchedluesBase {
    private String user_name;
    public String getUserName() {
        return user_name;
    }
    public void setUserName(String user_name) {
        this.user_name = user_name;
    }
}
