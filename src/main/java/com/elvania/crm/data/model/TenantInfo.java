package com.elvania.crm.data.model;

import java.io.Serializable;

/**
 * The tenant's resources: users, storage, call time.
 */
public class TenantInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int userCount;

    private int currentUserCount;

    private int applyCount;

    private int currentApplyCount;

    private String storage;

    private String currentStorageWithUnit;

    private int currentStroageInt;

    private long callDuration;

    private long usedDuration;

    private String startTime;

    private String endTime;

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public int getCurrentUserCount() {
        return currentUserCount;
    }

    public void setCurrentUserCount(int currentUserCount) {
        this.currentUserCount = currentUserCount;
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

    public void setCurrentApplyCount(int currentApplyCount) {
        this.currentApplyCount = currentApplyCount;
    }

    public String getStorage() {
        return storage;
    }

    public void setStorage(String storage) {
        this.storage = storage;
    }

    public String getCurrentStorageWithUnit() {
        return currentStorageWithUnit;
    }

    public void setCurrentStorageWithUnit(String currentStorageWithUnit) {
        this.currentStorageWithUnit = currentStorageWithUnit;
    }

    public int getCurrentStroageInt() {
        return currentStroageInt;
    }

    public void setCurrentStroageInt(int currentStroageInt) {
        this.currentStroageInt = currentStroageInt;
    }

    public long getCallDuration() {
        return callDuration;
    }

    public void setCallDuration(long callDuration) {
        this.callDuration = callDuration;
    }

    public long getUsedDuration() {
        return usedDuration;
    }

    public void setUsedDuration(long usedDuration) {
        this.usedDuration = usedDuration;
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
