/*
 * Serializable holder for a single user id, which SchedluesInfo extends with a user name.
 */
package com.elvania.crm.activity.calendar;

import java.io.Serializable;

public class SchedluesBase implements Serializable {
    private Long user_id;

    public Long getUser_Id() {
        return user_id;
    }

    public void setUser_Id(Long user_id) {
        this.user_id = user_id;
    }
    
}
