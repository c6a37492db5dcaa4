/*
 * Describes one uploaded file: its name, size, URL, owning module and creation time.
 */
package com.elvania.crm.activity.calendar;

public class FileUploadEntity {

    private String file_name;
    /**
     * Size and creation time are boxed Longs and stay null when absent.
     */
    private Long file_size;
    private String file_url;
    private String module;
    private Long createdDate;

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public Long getFile_size() {
        return file_size;
    }

    public void setFile_size(Long file_size) {
        this.file_size = file_size;
    }

    public String getFile_url() {
        return file_url;
    }

    public void setFile_url(String file_url) {
        this.file_url = file_url;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public Long getCreatedDate() {
        return createdDate;
    }
}
