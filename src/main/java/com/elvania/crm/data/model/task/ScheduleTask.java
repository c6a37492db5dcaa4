/*
 * A task or schedule entry, stored by ORMLite in the schedule_task table through
 * ScheduleTaskDaoImpl. Its columns cover ownership (userId, createdBy, managerId), timing
 * (startTime, endTime, alertTime), priority and progress, remarks, its place in a task tree
 * (rootid, parentid, parentTitle) and a linked module item. Two lists, parents and tag_list, are
 * held in memory only and never reach the table.
 */
package com.elvania.crm.data.model.task;

import com.elvania.crm.activity.calendar.CalendarType;
import com.elvania.crm.data.model.DbEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "schedule_task", daoClass = com.elvania.crm.storage.dao.task.ScheduleTaskDaoImpl.class)
public class ScheduleTask extends DbEntity implements Serializable {

    /**
     * Fixed, so serialized objects stay readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A plain column, not marked as id or generated, so ORMLite stores whatever value the caller
     * set, null included.
     */
    @DatabaseField private Long id;
    @DatabaseField private Long userId;
    @DatabaseField private String title;
    @DatabaseField private Long createdBy;
    /**
     * createdDate and updatedDate are text, unlike the Long times below, and nothing here parses
     * them.
     */
    @DatabaseField private String createdDate;
    @DatabaseField private String createrName;
    @DatabaseField private Long managerId;
    @DatabaseField private String managerName;
    /**
     * Boxed, so a task without an end or alert time keeps NULL instead of 0.
     */
    @DatabaseField private Long startTime;
    @DatabaseField private Long endTime;
    @DatabaseField private Long alertTime;
    /**
     * Held as text, not boolean; the getters and setters pass the string through unchanged.
     */
    @DatabaseField private String isAlert;
    @DatabaseField private String isLocked;
    /**
     * Primitive ints, so an unset priority or progress is stored as 0.
     */
    @DatabaseField private int priority;
    @DatabaseField private int progress;
    /**
     * Primitive boolean column with no accessor in this class; a new task stores false.
     */
    @DatabaseField private boolean participator;
    @DatabaseField private String remark;
    /**
     * rootid and parentid place the task in a tree; parentid can only be set here, and parentTitle
     * keeps the parent's title beside it.
     */
    @DatabaseField private Long rootid;
    @DatabaseField private Long parentid;
    @DatabaseField private String parentTitle;
    /**
     * module and itemid are stored together with itemName for the linked item.
     */
    @DatabaseField private String module;
    @DatabaseField private Long itemid;
    @DatabaseField private String itemName;
    @DatabaseField private String relDynamic;
    @DatabaseField private String timeType;
    @DatabaseField private String updatedDate;
    /**
     * Not annotated, so ORMLite neither saves nor loads it; a task read from the table has it
     * null.
     */
    private List<ScheduleTask> parents;
    /**
     * Also held in memory only; it has no accessor in this class.
     */
    private ArrayList<CalendarType> tag_list;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(Long createdBy) {
        this.createdBy = createdBy;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getCreaterName() {
        return createrName;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public Long getManagerId() {
        return managerId;
    }

    public void setManagerId(Long managerId) {
        this.managerId = managerId;
    }

    public String getManagerName() {
        return managerName;
    }

    public void setManagerName(String managerName) {
        this.managerName = managerName;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public Long getAlertTime() {
        return alertTime;
    }

    public void setAlertTime(Long alertTime) {
        this.alertTime = alertTime;
    }

    public String getIsAlert() {
        return isAlert;
    }

    public void setIsAlert(String isAlert) {
        this.isAlert = isAlert;
    }

    public String getIsLocked() {
        return isLocked;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Long getRootid() {
        return rootid;
    }

    public void setRootid(Long rootid) {
        this.rootid = rootid;
    }

    public void setParentid(Long parentid) {
        this.parentid = parentid;
    }

    public String getParentTitle() {
        return parentTitle;
    }

    public void setParentTitle(String parentTitle) {
        this.parentTitle = parentTitle;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public Long getItemid() {
        return itemid;
    }

    public void setItemid(Long itemid) {
        this.itemid = itemid;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getRelDynamic() {
        return relDynamic;
    }

    public void setRelDynamic(String relDynamic) {
        this.relDynamic = relDynamic;
    }

    public void setUpdatedDate(String updatedDate) {
        this.updatedDate = updatedDate;
    }

    /**
     * Returns the held list itself, not a copy, so changes the caller makes stay on this task.
     */
    public List<ScheduleTask> getParents() {
        return parents;
    }
}
