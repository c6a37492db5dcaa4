/*
 * Stored voice-command shortcut in table shortcut. Unlike the other annotated tables here it names
 * no custom DAO, so ORMLite's default DAO is used. Five string columns describe it: module,
 * object, objectdesc, des and imageurl.
 */
package com.elvania.crm.data.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/**
 * A voice-command shortcut: a module and an object.
 */
@DatabaseTable(tableName = "shortcut")
public class Shortcut extends DbEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField
    private String module;

    /**
     * Plain String column; the field name only echoes java.lang.Object and has no link to that
     * type.
     */
    @DatabaseField
    private String object;

    @DatabaseField
    private String objectdesc;

    @DatabaseField
    private String des;

    /**
     * Holds a URL string only; nothing here fetches or checks the image.
     */
    @DatabaseField
    private String imageurl;

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getObject() {
        return object;
    }

    public void setObject(String object) {
        this.object = object;
    }

    public String getObjectdesc() {
        return objectdesc;
    }

    public void setObjectdesc(String objectdesc) {
        this.objectdesc = objectdesc;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }
}
