// Stand-in for the NetEase IM SDK (NIM), which cannot be had here: see LocalStore.
package com.netease.nimlib.sdk.msg.attachment;

/** A voice clip: a local file with its length in milliseconds. */
public class AudioAttachment implements MsgAttachment {
    private String path;
    private long size;
    private long duration;
    private boolean autoTransform;
    private String extension;

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setAutoTransform(boolean autoTransform) {
        this.autoTransform = autoTransform;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    @Override
    public String toJson(boolean send) {
        return new com.google.gson.Gson().toJson(this);
    }
}
