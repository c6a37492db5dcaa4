/*
 * Describes one file to upload together with its MIME type, image size, access type, item type,
 * Retrofit request parts, logging parameters and a progress listener. Only the MIME type is
 * guarded: getMime returns either a value that passed StringUtils.hasLength or
 * application/octet-stream. Every other field is stored and returned exactly as given.
 */
package com.elvania.crm.data.model;

import com.elvania.crm.retrofit.ProgressListener;
import com.elvania.crm.util.StringUtils;

import java.io.File;
import java.util.Map;

import retrofit.mime.TypedOutput;

public class FileUpload {

    private File file;
    /**
     * Starts as the generic binary type, so an upload is labelled even if setMime is never called.
     */
    private String mime = "application/octet-stream";
    private int width;
    private int height;
    /**
     * Defaults to "open"; setFileAccessType stores any string, including null, without checking it
     * against the two documented values.
     */
    private String fileAccessType = "open";
    /**
     * Extra request parts keyed by name, each a Retrofit TypedOutput; the map stays null until
     * set, so readers must handle it being absent.
     */
    private Map<String, TypedOutput> extraParams;
    private Map<String, String> extraLogParam;
    private String itemType;
    private boolean isImageType;
    private ProgressListener progressListener;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    /**
     * Falls back to application/octet-stream when the stored value fails StringUtils.hasLength, a
     * second guard beside the one in setMime.
     */
    public String getMime() {
        if (StringUtils.hasLength(mime)) {
            return mime;
        }
        return "application/octet-stream";
    }

    public void setMime(String mime) {
        if (StringUtils.hasLength(mime)) {
            this.mime = mime;
        } else {
            this.mime = "application/octet-stream";
        }
    }

    public boolean isImageType() {
        return isImageType;
    }

    public void setIsImageType(boolean type) {
        this.isImageType = type;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * open-公开权限 private-私有权限
     */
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

    public Map<String, TypedOutput> getExtraParams() {
        return extraParams;
    }

    public void setExtraParams(Map<String, TypedOutput> extraParams) {
        this.extraParams = extraParams;
    }

    public Map<String, String> getExtraLogParam() {
        return extraLogParam;
    }

    public void setExtraLogParam(Map<String, String> extraLogParam) {
        this.extraLogParam = extraLogParam;
    }

    public ProgressListener getProgressListener() {
        return progressListener;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }
}
