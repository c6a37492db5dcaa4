/*
 * Holds one user's attendance record for the current day as a plain bean with a getter and setter
 * for each field. It covers sign-in and sign-out times, places and coordinates, the rule and
 * department the record belongs to, and the late and leave-early flags with their times. It has no
 * logic of its own: every accessor reads or writes its field directly.
 */
package com.elvania.crm.data.model.attendance;

public class AttendanceTodayInfo {
    private String beginTime;
    private long deptId;
    private String endTime;
    private long id;
    private long ruleId;
    private String signDate;
    private double signinDimensionality;
    private double signinLongitude;
    private String signinSite;
    /**
     * Boxed, so it stays null until set and getSigninTime can return null; unboxing that result
     * into a long throws NullPointerException. signoutTime below is a primitive and reads 0 when
     * unset.
     */
    private Long signinTime;
    private double signoutDimensionality;
    private double signoutLongitude;
    private String signoutSite;
    private long signoutTime;
    private long userId;
    /**
     * Starts at -1 so a record whose late flag was never set can be told apart from one set to 0
     * or 1. isleftearly uses the same -1 start.
     */
    private int islate = -1;      // 上班打卡是否迟到
    private String latetime;      // 上班打卡迟到时间
    private int isleftearly = -1; // 下班打卡是否早退
    private String lefttime;      // 下班打卡早退时间
    /**
     * Has no initializer, so it reads 0 until setTodayStatus is called.
     */
    private int todayStatus;      // 今天的状态

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public long getDeptId() {
        return deptId;
    }

    /**
     * Takes an int although the field and getDeptId use long, so only ids within int range can be
     * set here; the value is widened on assignment.
     */
    public void setDeptId(int deptId) {
        this.deptId = deptId;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getRuleId() {
        return ruleId;
    }

    public void setRuleId(long ruleId) {
        this.ruleId = ruleId;
    }

    public String getSignDate() {
        return signDate;
    }

    public void setSignDate(String signDate) {
        this.signDate = signDate;
    }

    public double getSigninDimensionality() {
        return signinDimensionality;
    }

    public void setSigninDimensionality(double signinDimensionality) {
        this.signinDimensionality = signinDimensionality;
    }

    public double getSigninLongitude() {
        return signinLongitude;
    }

    public void setSigninLongitude(double signinLongitude) {
        this.signinLongitude = signinLongitude;
    }

    public String getSigninSite() {
        return signinSite;
    }

    public void setSigninSite(String signinSite) {
        this.signinSite = signinSite;
    }

    public Long getSigninTime() {
        return signinTime;
    }

    public void setSigninTime(Long signinTime) {
        this.signinTime = signinTime;
    }

    public double getSignoutDimensionality() {
        return signoutDimensionality;
    }

    public void setSignoutDimensionality(double signoutDimensionality) {
        this.signoutDimensionality = signoutDimensionality;
    }

    public double getSignoutLongitude() {
        return signoutLongitude;
    }

    public void setSignoutLongitude(double signoutLongitude) {
        this.signoutLongitude = signoutLongitude;
    }

    public String getSignoutSite() {
        return signoutSite;
    }

    public void setSignoutSite(String signoutSite) {
        this.signoutSite = signoutSite;
    }

    public long getSignoutTime() {
        return signoutTime;
    }

    public void setSignoutTime(long signoutTime) {
        this.signoutTime = signoutTime;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getIslate() {
        return islate;
    }

    public void setIslate(int islate) {
        this.islate = islate;
    }

    public String getLatetime() {
        return latetime;
    }

    public void setLatetime(String latetime) {
        this.latetime = latetime;
    }

    public int getIsleftearly() {
        return isleftearly;
    }

    public void setIsleftearly(int isleftearly) {
        this.isleftearly = isleftearly;
    }

    public String getLefttime() {
        return lefttime;
    }

    public void setLefttime(String lefttime) {
        this.lefttime = lefttime;
    }

    public int getTodayStatus() {
        return todayStatus;
    }

    public void setTodayStatus(int todayStatus) {
        this.todayStatus = todayStatus;
    }

}
