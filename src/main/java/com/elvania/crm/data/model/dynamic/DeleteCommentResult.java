package com.elvania.crm.data.model.dynamic;

/**
 * Answer to deleting a comment. A negative status is refused (info says why);
 * DeleteDynamicResult.STATUS_DELETE_SETTING (-1) means deleting was switched off.
 */
public class DeleteCommentResult {

    private String id;
    private String info;
    private int status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
