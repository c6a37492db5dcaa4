/*
 * Serves both as a plain file record and as the IM SDK's MsgAttachment, whose toJson writes every
 * field of the object through Gson's reflection, so any field added here becomes part of the
 * message body. The transfer fields, status and progress, are mutable and change on the same
 * object while a file uploads or downloads. Gson's default settings skip null fields, so an
 * attachment with nothing but a url and name set produces JSON with only those keys, plus the
 * primitive numbers, which always appear, zero or not.
 */
package com.netease.notification;

import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.QiniuUploadResult;
import com.google.gson.Gson;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import java.io.Serializable;

/**
 * A file the server stores: what an upload returns (key, name, size, url), and the attachment of an
 * IM file/image/voice message, which also carries its local path and its transfer state.
 */
public class FileUploaded implements MsgAttachment, Serializable {

    public enum Status {
        UPLOADING, UPLOAD_FAILED, UPLOAD_SUCCESS, DOWNLOADING, DOWNLOAD_FAILED, DOWNLOAD_SUCCESS
    }

    private String path;
    private String url;
    private String key;
    private String name;
    private String realName;
    private String displayName;
    private long size;
    /** A MsgTypeEnum name: image, audio, file, ... */
    private String fileType;
    private String itemType;
    private int width;
    private int height;
    private long progress;
    private int recordTime;
    private Common.ImageCompressibility compressibility;
    private QiniuUploadResult qiniuUploadResult;
    private String fileAccessType;
    /**
     * Null until a transfer sets it, and then absent from the JSON, because Gson omits null fields
     * by default.
     */
    private Status status;

    @Override
    public String toJson(boolean send) {
        // What is sent to others leaves out the local path, which only this device can open.
        com.google.gson.JsonObject json = new Gson().toJsonTree(this).getAsJsonObject();
        // When path is already null, Gson has left it out and the remove does nothing.
        if (send) {
            json.remove("path");
        }
        // Compact JSON without whitespace; the nested QiniuUploadResult is written through the
        // same reflection.
        return json.toString();
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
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

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public int getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(int recordTime) {
        this.recordTime = recordTime;
    }

    public Common.ImageCompressibility getCompressibility() {
        return compressibility;
    }

    public void setCompressibility(Common.ImageCompressibility compressibility) {
        this.compressibility = compressibility;
    }

    public QiniuUploadResult getQiniuUploadResult() {
        return qiniuUploadResult;
    }

    public void setQiniuUploadResult(QiniuUploadResult qiniuUploadResult) {
        this.qiniuUploadResult = qiniuUploadResult;
    }

    public String getFileAccessType() {
        return fileAccessType;
    }

    public void setFileAccessType(String fileAccessType) {
        this.fileAccessType = fileAccessType;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
