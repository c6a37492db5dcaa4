/*
 * Holds one tag's ids, display name and color; it is Serializable so that TrailInfo, which is
 * Serializable and holds a list of tags, can be serialized.
 */
package com.elvania.crm.data.model.task;

import java.io.Serializable;

public class Tag implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Readable only; unlike tagid it has no setter.
     */
    private Long id;
    private Long tagid;
    private String tagname;
    private String tagcolor;

    public Long getId() {
        return id;
    }

    public Long getTagid() {
        return tagid;
    }

    public void setTagid(Long tagid) {
        this.tagid = tagid;
    }

    public String getTagname() {
        return tagname;
    }

    public void setTagname(String tagname) {
        this.tagname = tagname;
    }

    public String getTagcolor() {
        return tagcolor;
    }

    public void setTagcolor(String tagcolor) {
        this.tagcolor = tagcolor;
    }
}
