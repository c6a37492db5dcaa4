/*
 * Summarizes one album folder by its name, its image count and the path of one image, all filled
 * from outside through setters.
 */
package com.elvania.crm.data.model;

import java.io.Serializable;

/**
 * A folder of the photo album.
 */
public class PhotoGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    private String folderName;

    /**
     * Plain int count; nothing here keeps it in step with any list of images.
     */
    private int imageCounts;

    private String lastImagePath;

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public int getImageCounts() {
        return imageCounts;
    }

    public void setImageCounts(int imageCounts) {
        this.imageCounts = imageCounts;
    }

    public String getLastImagePath() {
        return lastImagePath;
    }

    public void setLastImagePath(String lastImagePath) {
        this.lastImagePath = lastImagePath;
    }
}
