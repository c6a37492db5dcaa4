package com.elvania.crm.activity.calendar;

public class FileUploadEntity {

    private String file_name;
    private Long file_size;
    private String file_url;
    private String module;
    private Long createdDate;

    public String getFile_name() {
        return file_name;
    }

    public Long getFile_size() {
        return file_size;
    }

    public String getFile_url() {
        return file_url;
    }

    public Long getCreatedDate() {
        return createdDate;
    }
}
