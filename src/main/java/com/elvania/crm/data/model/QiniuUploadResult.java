/*
 * Holds the fields the file store returns after an upload: key, hash, file name, size, access type
 * and item type. All of them are strings except size, a primitive long that reads 0 when the
 * answer omits it.
 */
package com.elvania.crm.data.model;

import java.io.Serializable;

/**
 * The file store's answer to an upload.
 */
public class QiniuUploadResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private String key;

    private String hash;

    private String name;

    /**
     * Held as a long, so sizes above the int range still fit; the unit is not stated here.
     */
    private long size;

    private String fileAccessType;

    private String itemType;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getFileAccessType() {
        return fileAccessType;
    }

    public void setFileAccessType(String fileAccessType) {
        this.fileAccessType = fileAccessType;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }
}
