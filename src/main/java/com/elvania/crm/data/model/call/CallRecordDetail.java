/*
 * Extends a call record with stored per-call detail: duration, detail id, a recording flag, a
 * session id and the module the call came from. Playback state, the local file path and a checked
 * flag lack @DatabaseField, so they exist only in memory. The string constants equal the names of
 * the stored fields, so they can serve as column names, and the FROM_MODULE values are codes for
 * fromModule.
 */
package com.elvania.crm.data.model.call;

import com.j256.ormlite.field.DatabaseField;

public class CallRecordDetail extends CallRecord {
    public static final String DETAIL_ID   = "detailId";
    public static final String SESSION_ID  = "sessionId";
    public static final String DURATION    = "duration";
    public static final String IS_RECORD   = "isRecord";
    public static final String FROM_MODULE = "fromModule";

    /**
     * fromModule has no initializer, so a new detail reads 0, the same value as FROM_MODULE_IM.
     */
    public static final int    FROM_MODULE_IM       = 0;
    public static final int    FROM_MODULE_CONTACT  = 1;
    public static final int    FROM_MODULE_CUSTOMER = 2;
    public static final int    FROM_MODULE_LEAD     = 3;

    @DatabaseField
    private long               duration;

    @DatabaseField
    private long               detailId;

    /**
     * Stored as an int; setIsRecord writes 1 for true and 0 for false.
     */
    @DatabaseField
    private int                isRecord;

    @DatabaseField
    private String             sessionId;

    @DatabaseField
    private int                fromModule;

    private String             audioUrl;
    private int                statusPlay;
    private int                progress;
    private String             filePath;
    private boolean            isChecked;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDetailId() {
        return detailId;
    }

    public void setDetailId(long detailId) {
        this.detailId = detailId;
    }

    /**
     * True only when the stored value is exactly 1. Any other value, such as 2 loaded from a
     * database row, reads as false.
     */
    public boolean getIsRecord() {
        return isRecord == 1;
    }

    public void setIsRecord(boolean isRecord) {
        this.isRecord = isRecord ? 1 : 0;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public int getStatusPlay() {
        return statusPlay;
    }

    public void setStatusPlay(int statusPlay) {
        this.statusPlay = statusPlay;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getFromModule() {
        return fromModule;
    }

    public void setFromModule(int fromModule) {
        this.fromModule = fromModule;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    /**
     * Compares only the fields declared in this class and does not call super.equals. Two details
     * whose CallRecord numbers or ids differ are therefore equal if their detail fields match. The
     * checked flag and playback progress do count, so changing either one changes equality.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CallRecordDetail that = (CallRecordDetail) o;

        if (duration != that.duration) return false;
        if (detailId != that.detailId) return false;
        if (isRecord != that.isRecord) return false;
        if (fromModule != that.fromModule) return false;
        if (statusPlay != that.statusPlay) return false;
        if (progress != that.progress) return false;
        if (isChecked != that.isChecked) return false;
        if (sessionId != null ? !sessionId.equals(that.sessionId) : that.sessionId != null) return false;
        if (audioUrl != null ? !audioUrl.equals(that.audioUrl) : that.audioUrl != null) return false;
        return filePath != null ? filePath.equals(that.filePath) : that.filePath == null;

    }

    /**
     * Hashes the same fields as equals, so equal details give equal hashes. The two longs are
     * folded to ints by xoring their high and low halves; for example, a duration of 0x100000002
     * contributes 3.
     */
    @Override
    public int hashCode() {
        int result = (int) (duration ^ (duration >>> 32));
        result = 31 * result + (int) (detailId ^ (detailId >>> 32));
        result = 31 * result + isRecord;
        result = 31 * result + (sessionId != null ? sessionId.hashCode() : 0);
        result = 31 * result + fromModule;
        result = 31 * result + (audioUrl != null ? audioUrl.hashCode() : 0);
        result = 31 * result + statusPlay;
        result = 31 * result + progress;
        result = 31 * result + (filePath != null ? filePath.hashCode() : 0);
        result = 31 * result + (isChecked ? 1 : 0);
        return result;
    }

    /**
     * Prints only this class's fields, and shows isRecord as its stored number rather than as a
     * boolean.
     */
    @Override
    public String toString() {
        return "CallRecordDetail{" + "duration=" + duration + ", detailId=" + detailId + ", isRecord=" + isRecord + ", sessionId='" + sessionId + '\''
                + ", fromModule=" + fromModule + ", audioUrl='" + audioUrl + '\'' + ", statusPlay=" + statusPlay + ", progress=" + progress + ", filePath='"
                + filePath + '\'' + ", isChecked=" + isChecked + '}';
    }
}
