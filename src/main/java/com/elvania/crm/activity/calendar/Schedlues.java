/*
 * Serializable, cloneable record for a calendar entry, covering time span, reminder settings,
 * owner and manager, linked item, participants, visibility range, tags, polling settings and
 * attached files. Most fields are package-private and read or written through plain getters and
 * setters. Several values have two accessors that reach one field. Copies come from clone.
 */
package com.elvania.crm.activity.calendar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Schedlues implements Serializable, Cloneable {

    Long id;
    String title;
    /**
     * allDay and alert are kept as strings, not booleans, so both isAllDay/isAlert and
     * getAllDay/getAlert return String.
     */
    String allDay;
    String alert;
    Long dbid;
    Long itemId;
    String itemName;
    Long startTime;
    Long endTime;
    String module;
    /**
     * Nullable boxed lead time; unboxing it to a primitive throws when it is null.
     */
    Long alertDelay;
    Long created_date;
    Long ownerId;
    String remark;
    /**
     * repeatAble and valid are primitives, so they default to false when never set.
     */
    boolean repeatAble;
    boolean valid;
    Long manager_id;
    String ownerName;
    String manager_name;

    List<FileUploadEntity> files;

    /**
     * timeType is the only private field. It defaults to 0 and has only its own getter and setter.
     */
    private int timeType;

    public List<FileUploadEntity> getFiles() {
        return files;
    }

    public void setFiles(List<FileUploadEntity> files) {
        this.files = files;
    }

    /**
     * participant is typed as ArrayList and open_range as List, so their setters accept different
     * types.
     */
    ArrayList<SchedluesInfo> participant;
    List<SchedluesInfo> open_range;

    /**
     * getOpenRange/setOpenRange and getOpen_range/setOpen_range all read and write the same
     * open_range field.
     */
    public List<SchedluesInfo> getOpenRange() {
        return open_range;
    }

    public void setOpenRange(List<SchedluesInfo> open_range) {
        this.open_range = open_range;
    }

    public Long getAlertDelay() {
        return alertDelay;
    }

    public void setAlertDelay(Long alertDelay) {
        this.alertDelay = alertDelay;
    }

    public Long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public boolean isRepeatAble() {
        return repeatAble;
    }

    public void setRepeatAble(boolean repeatAble) {
        this.repeatAble = repeatAble;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the same String as getAllDay, despite the boolean-style name.
     */
    public String isAllDay() {
        return allDay;
    }

    public void setAllDay(String allDay) {
        this.allDay = allDay;
    }

    /**
     * Returns the same String as getAlert.
     */
    public String isAlert() {
        return alert;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public Long getDbid() {
        return dbid;
    }

    public void setDbid(Long dbid) {
        this.dbid = dbid;
    }

    public Long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCreated_date() {
        return created_date;
    }

    public void setCreated_date(Long created_date) {
        this.created_date = created_date;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public ArrayList<SchedluesInfo> getParticipant() {
        return participant;
    }

    public void setParticipant(ArrayList<SchedluesInfo> participant) {
        this.participant = participant;
    }

    public Long getManager_id() {
        return manager_id;
    }

    public void setManager_id(Long manager_id) {
        this.manager_id = manager_id;
    }

    public String getAllDay() {
        return allDay;
    }

    public String getAlert() {
        return alert;
    }

    /**
     * The int flags default to 0 and the object fields to null when not set.
     */
    int is_polling;
    Long polling_end_time;
    String polling_str;
    int is_open;
    int polling_type;
    ArrayList<CalendarType> tag_list;

    public int getIs_open() {
        return is_open;
    }

    public void setIs_open(int is_open) {
        this.is_open = is_open;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getManager_name() {
        return manager_name;
    }

    public void setManager_name(String manager_name) {
        this.manager_name = manager_name;
    }

    public Long getPolling_end_time() {
        return polling_end_time;
    }

    public void setPolling_end_time(Long polling_end_time) {
        this.polling_end_time = polling_end_time;
    }

    public String getPolling_str() {
        return polling_str;
    }

    public void setPolling_str(String polling_str) {
        this.polling_str = polling_str;
    }

    public ArrayList<CalendarType> getTag_list() {
        return tag_list;
    }

    public void setTag_list(ArrayList<CalendarType> tag_list) {
        this.tag_list = tag_list;
    }

    public int getIs_polling() {
        return is_polling;
    }

    public void setIs_polling(int is_polling) {
        this.is_polling = is_polling;
    }

    public int getPolling_type() {
        return polling_type;
    }

    public void setPolling_type(int polling_type) {
        this.polling_type = polling_type;
    }

    public List<SchedluesInfo> getOpen_range() {
        return open_range;
    }

    public void setOpen_range(List<SchedluesInfo> open_range) {
        this.open_range = open_range;
    }

    public int getTimeType() {
        return timeType;
    }

    public void setTimeType(int timeType) {
        this.timeType = timeType;
    }

    /**
     * Object.clone gives a shallow copy: the lists and boxed values are shared with the original,
     * not copied, so changing a list through the clone also changes the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
