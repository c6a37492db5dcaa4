/*
 * Extends a call record with one call action's timing, duration, recording flag and session id,
 * plus playback state for its recording: a can-play flag, play status, progress, a remote URL and
 * a local path. None of the fields declared here carry @DatabaseField, so only the inherited
 * annotated fields are persisted. equals and hashCode come from CallRecord and ignore every field
 * declared here.
 */
package com.elvania.crm.data.model.call;

public class CallRecordActionValue extends CallRecord {
    private long    id;
    private long    startTime;
    private long    endTime;
    private String  linkerName;
    private int     duration;

    private boolean isRecord; // 是否录音
    private String  sessionId; // 录音的session id

    // 录音相关
    private int     canPlay;
    private int     statusPlay;
    private int     progress;
    private String  audioUrl;
    private String  filePath;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * An alias for id: getDetailId and setDetailId read and write the same field as getId and
     * setId.
     */
    public long getDetailId() {
        return id;
    }

    public void setDetailId(long detailId) {
        this.id = detailId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getLinkerName() {
        return linkerName;
    }

    public void setLinkerName(String linkerName) {
        this.linkerName = linkerName;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * The matching setter is named setIsRecord, not setRecord.
     */
    public boolean isRecord() {
        return isRecord;
    }

    public void setIsRecord(boolean isRecord) {
        this.isRecord = isRecord;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getStatusPlay() {
        return statusPlay;
    }

    public void setStatusPlay(int statusPlay) {
        this.statusPlay = statusPlay;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getCanPlay() {
        return canPlay;
    }

    public void setCanPlay(int canPlay) {
        this.canPlay = canPlay;
    }

    /**
     * Prints only the fields declared in this class; none of the inherited call record fields
     * appear.
     */
    @Override
    public String toString() {
        return "CallRecordActionValue{" + "id=" + id + ", startTime=" + startTime + ", endTime=" + endTime + ", linkerName='" + linkerName + '\''
                + ", duration=" + duration + ", isRecord=" + isRecord + ", sessionId='" + sessionId + '\'' + ", canPlay=" + canPlay + ", statusPlay="
                + statusPlay + ", progress=" + progress + ", audioUrl='" + audioUrl + '\'' + ", filePath='" + filePath + '\'' + '}';
    }
}
