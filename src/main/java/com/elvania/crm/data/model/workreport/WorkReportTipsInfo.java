/*
 * Holds a tip's title, its content and a creation date kept as a string, all read only.
 */
package com.elvania.crm.data.model.workreport;

public class WorkReportTipsInfo {

    private String title;
    private String content;
    private String createDateStr;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreateDateStr() {
        return createDateStr;
    }
}
