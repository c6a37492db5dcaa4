/*
 * Maps a work report to the schedule_work_report table, storing its type, content, plan,
 * realization, date range, creator, reporter, checker and copy ids, draft flag and status.
 * Attachments, check results and a page of dynamics are carried on the object but are not columns.
 * No daoClass is named, so ORMLite uses its default DAO for this table.
 */
package com.elvania.crm.data.model.workreport;

import com.elvania.crm.data.model.DbEntity;
import com.elvania.crm.data.model.PageList;
import com.elvania.crm.data.model.dynamic.Dynamic;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;
import java.util.List;

@DatabaseTable(tableName = "schedule_work_report")
public class ScheduleWorkReport extends DbEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A plain column, not an ORMLite key; this class declares no key of its own.
     */
    @DatabaseField private Long id;
    @DatabaseField private Long userId;
    /**
     * Primitive int, so an unset type is stored as 0.
     */
    @DatabaseField private int type;
    @DatabaseField private String content;
    @DatabaseField private String plan;
    @DatabaseField private String realize;
    /**
     * Stored as text, so any ordering on these columns in SQL follows string order, not time
     * order.
     */
    @DatabaseField private String startdate;
    @DatabaseField private String enddate;
    /**
     * Separate from createdDate: createTime can only be set from code, while createdDate can only
     * be read.
     */
    @DatabaseField private String createTime;
    @DatabaseField private Long createdBy;
    @DatabaseField private String createdDate;
    @DatabaseField private Long reporter;
    @DatabaseField private String reportName;
    /**
     * Both id lists are kept as single strings; their format is whatever the code that sets them
     * uses.
     */
    @DatabaseField private String checkerIds;
    @DatabaseField private String ccIds;
    /**
     * A string flag, not a boolean, with a getter only.
     */
    @DatabaseField private String isdraft;
    /**
     * Primitive, so it defaults to 0 when unset.
     */
    @DatabaseField private int status;
    private List<WorkReportAttachment> files;
    private List<WorkReportCheckInfo> checkInfo;
    private PageList<Dynamic> dynamicResult;

    public Long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPlan() {
        return plan;
    }

    public void setPlan(String plan) {
        this.plan = plan;
    }

    public String getRealize() {
        return realize;
    }

    public void setRealize(String realize) {
        this.realize = realize;
    }

    public String getStartdate() {
        return startdate;
    }

    public void setStartdate(String startdate) {
        this.startdate = startdate;
    }

    public String getEnddate() {
        return enddate;
    }

    public void setEnddate(String enddate) {
        this.enddate = enddate;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public Long getCreatedBy() {
        return createdBy;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public Long getReporter() {
        return reporter;
    }

    public String getReportName() {
        return reportName;
    }

    public String getCheckerIds() {
        return checkerIds;
    }

    public void setCheckerIds(String checkerIds) {
        this.checkerIds = checkerIds;
    }

    public String getCcIds() {
        return ccIds;
    }

    public void setCcIds(String ccIds) {
        this.ccIds = ccIds;
    }

    public String getIsdraft() {
        return isdraft;
    }

    public int getStatus() {
        return status;
    }

    public List<WorkReportAttachment> getFiles() {
        return files;
    }

    public void setFiles(List<WorkReportAttachment> files) {
        this.files = files;
    }

    public List<WorkReportCheckInfo> getCheckInfo() {
        return checkInfo;
    }

    public PageList<Dynamic> getDynamicResult() {
        return dynamicResult;
    }
}
