/*
 * Read-only holder of a work-report notice: ids, titles, content, dates as strings, and two codes
 * that the nested enums give names to. type holds a Type constant's name as a String, while
 * reportType is an int that ReportType.valueOf maps to a constant.
 */
package com.netease.notification;

import java.io.Serializable;

/**
 * Content of a work-report notice; type is a Type name, reportType a ReportType value.
 */
public class WorkReport implements Serializable {
    private long id;
    private String title;
    private String subTitle;
    private String content;
    private String createDateStr;
    private String type;
    /**
     * Defaults to 0 when never set, which ReportType.valueOf reads as day.
     */
    private int reportType;
    private String reportStartDate;
    private String reportEndDate;
    private Long operId;
    private Long reporter;
    private int object;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getContent() {
        return content;
    }

    public String getCreateDateStr() {
        return createDateStr;
    }

    public String getType() {
        return type;
    }

    public int getReportType() {
        return reportType;
    }

    public String getReportStartDate() {
        return reportStartDate;
    }

    public String getReportEndDate() {
        return reportEndDate;
    }

    public Long getOperId() {
        return operId;
    }

    public Long getReporter() {
        return reporter;
    }

    public int getObject() {
        return object;
    }

    public enum Type {
        reader, author, participants, comment
    }

    /** Daily (0), weekly (1) or monthly (2) report. */
    public enum ReportType {
        day, week, month;

        /**
         * Indexes the constants by position, so 1 gives week; a value below 0 or above 2 throws
         * ArrayIndexOutOfBoundsException. It overloads the built-in valueOf(String), which still
         * looks constants up by name.
         */
        public static ReportType valueOf(int value) {
            return values()[value];
        }
    }
}
