/*
 * One schedule entry as delivered, with title, start time, linked item, alert delay, flag and
 * message text; only itemName can be changed after loading.
 */
package com.elvania.crm.data.model.schedule;

import java.io.Serializable;

public class Schedlue implements Serializable {

    /**
     * Fixed, so Java serialization keeps accepting stored or sent objects as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private Long id;
    private String title;
    /**
     * startTime is a boxed Long that may be null, while alertDelay is a primitive long that
     * defaults to 0.
     */
    private Long startTime;
    private String itemId;
    private String itemName;
    private long alertDelay;
    private String flag;
    private String msgContent;

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Long getStartTime() {
        return startTime;
    }

    public String getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public long getAlertDelay() {
        return alertDelay;
    }

    public String getFlag() {
        return flag;
    }

    public String getMsgContent() {
        return msgContent;
    }
}
