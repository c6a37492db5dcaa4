/*
 * Holds a new post's server id and its file list, with getters, setters and a fixed serial version
 * id.
 */
package com.elvania.crm.data.result.customer;

import com.elvania.crm.data.model.dynamic.ContentFile;

import java.io.Serializable;
import java.util.List;

/**
 * Answer to a new post: its server id and its stored files.
 */
public class ReleaseResult implements Serializable {
    /**
     * Changing this value makes instances serialized earlier fail to read back.
     */
    private static final long serialVersionUID = 6361735418830573568L;

    private String id;
    private List<ContentFile> fileList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<ContentFile> getFileList() {
        return fileList;
    }

    public void setFileList(List<ContentFile> fileList) {
        this.fileList = fileList;
    }
}
