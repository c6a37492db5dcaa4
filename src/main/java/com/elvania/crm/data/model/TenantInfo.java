/*
 * Holds a tenant's service quotas. Each limit is paired with its used amount, for users, EDM
 * sends, storage and call time, and start and end time strings sit beside them. Units differ
 * within pairs: the storage limit is in GB while usage is in MB, and the call limit is in minutes
 * while usage is in seconds. Comparisons must therefore convert first. Two helpers format the used
 * storage.
 */
package com.elvania.crm.data.model;

import java.io.Serializable;
import java.text.DecimalFormat;

/**
 * 租户的服务信息：用户数、EDM发送量、存储空间、通话时长、服务时间
 */
public class TenantInfo implements Serializable {

    private int userCount; // 用户上限
    private int currentUserCount; // 已用用户数
    private int applyCount; // EDM发送上限
    private int currentApplyCount; // 已发送
    private int storage; // 存储空间，GB
    private double currentStorage; // 已用存储，MB
    private int callDuration; // 通话时长，分钟
    private int usedDuration; // 已用通话时长，秒
    private String startTime;
    private String endTime;

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    /**
     * The used counts have no setters, so they are filled only from outside by reflection.
     */
    public int getCurrentUserCount() {
        return currentUserCount;
    }

    public int getApplyCount() {
        return applyCount;
    }

    public void setApplyCount(int applyCount) {
        this.applyCount = applyCount;
    }

    public int getCurrentApplyCount() {
        return currentApplyCount;
    }

    public int getStorage() {
        return storage;
    }

    public void setStorage(int storage) {
        this.storage = storage;
    }

    /**
     * 已用存储，MB取整
     */
    public int getCurrentStroageInt() {
        // Rounds up, so 0.2 MB gives 1 and 5.0 stays 5; the cast caps a value above the int range
        // at Integer.MAX_VALUE.
        return (int) Math.ceil(currentStorage);
    }

    /**
     * 已用存储带单位：不足1GB用MB
     */
    public String getCurrentStorageWithUnit() {
        // The pattern 0.## prints at most two decimals and drops trailing zeros, so 1536 MB gives
        // 1.5GB and 512.25 gives 512.25MB.
        DecimalFormat format = new DecimalFormat("0.##");
        // The threshold is exactly 1024 MB, so 1023.999 still takes the MB branch and prints as
        // 1024MB after rounding.
        if (currentStorage >= 1024) {
            return format.format(currentStorage / 1024) + "GB";
        }
        return format.format(currentStorage) + "MB";
    }

    public int getCallDuration() {
        return callDuration;
    }

    public void setCallDuration(int callDuration) {
        this.callDuration = callDuration;
    }

    public int getUsedDuration() {
        return usedDuration;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
