/*
 * User profile stored in table user_detail through its custom DAO. The identity and contact fields
 * from userId to imAccountId are columns, so a profile read back from the database keeps them. The
 * imToken and isAttention fields are not columns. They come back null after a reload and live only
 * on the object they were set on.
 */
package com.elvania.crm.data.model;

import com.elvania.crm.storage.dao.UserDetailDaoImpl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/**
 * The login user's (or another user's) profile.
 */
@DatabaseTable(tableName = "user_detail", daoClass = UserDetailDaoImpl.class)
public class UserDetail extends DbEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed Long, so an unknown user id stays null rather than 0; separate from the base class's
     * generated local row id.
     */
    @DatabaseField
    private Long userId;

    /**
     * Text login id, held apart from the numeric userId.
     */
    @DatabaseField
    private String loginId;

    @DatabaseField
    private String displayName;

    /**
     * Primitive int, so a missing value reads as 0; this class does not define what each number
     * means.
     */
    @DatabaseField
    private int gender;

    @DatabaseField
    private String mobile;

    @DatabaseField
    private String middlePhone;

    @DatabaseField
    private String workTel;

    @DatabaseField
    private String email;

    @DatabaseField
    private String homeAddress;

    @DatabaseField
    private String photoUrl;

    @DatabaseField
    private String remark;

    @DatabaseField
    private String staffNo;

    /**
     * The account id is stored, while its token below is not.
     */
    @DatabaseField
    private String imAccountId;

    /**
     * Not a column, so it is never written to the table and is lost when the profile is reloaded.
     */
    private String imToken;

    /**
     * Kept as a String rather than a boolean and not stored; this class does not interpret its
     * value.
     */
    private String isAttention;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMiddlePhone() {
        return middlePhone;
    }

    public void setMiddlePhone(String middlePhone) {
        this.middlePhone = middlePhone;
    }

    public String getWorkTel() {
        return workTel;
    }

    public void setWorkTel(String workTel) {
        this.workTel = workTel;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getHomeAddress() {
        return homeAddress;
    }

    public void setHomeAddress(String homeAddress) {
        this.homeAddress = homeAddress;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getStaffNo() {
        return staffNo;
    }

    public void setStaffNo(String staffNo) {
        this.staffNo = staffNo;
    }

    public String getImAccountId() {
        return imAccountId;
    }

    public void setImAccountId(String imAccountId) {
        this.imAccountId = imAccountId;
    }

    public String getImToken() {
        return imToken;
    }

    public void setImToken(String imToken) {
        this.imToken = imToken;
    }

    public String getIsAttention() {
        return isAttention;
    }

    public void setIsAttention(String isAttention) {
        this.isAttention = isAttention;
    }
}
