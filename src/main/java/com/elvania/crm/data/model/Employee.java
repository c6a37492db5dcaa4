/*
 * Models one employee as an ORMLite row in the comm_employee table, a Serializable object and an
 * Android Parcelable, with extra UI flags such as checked and online. An employee's id lives in
 * two fields, the String id and the Long userId. The Long constructors and setters fill both, and
 * getId, getUserId, equals and hashCode each resolve whichever is usable. getDisplayName derives
 * its result from the first-name and username fields. Parcel writing and reading go field by field
 * in one fixed order, so the two must be changed together.
 */
package com.elvania.crm.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvania.crm.data.model.approval.CcUsersBean;
import com.elvania.crm.listener.DislayNameAccessible;
import com.elvania.crm.listener.UserIdAccessible;
import com.elvania.crm.storage.dao.EmployeeDaoImpl;
import com.elvania.crm.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

@DatabaseTable(tableName = "comm_employee", daoClass = EmployeeDaoImpl.class)
public class Employee extends DbEntity implements Serializable, Cloneable, DislayNameAccessible, UserIdAccessible,
        Parcelable {

    /**
     * Fixes the serialization version, so a changed class still reads streams written with this
     * value; changing it makes older serialized employees fail to load.
     */
    private static final long serialVersionUID = 5138197758040710089L;

    @DatabaseField
    private String id;
    @DatabaseField
    private String userName;
    private String firstname;
    @DatabaseField
    private String displayName;
    private String isRead;
    @DatabaseField
    private String realName;
    @DatabaseField
    private Long deptId;
    @DatabaseField
    private String deptName;
    @DatabaseField
    private String photoUrl;
    @DatabaseField
    private String posName;
    @DatabaseField
    private String mobile;
    @DatabaseField
    private String phone;
    @DatabaseField
    private String staffNo;
    @DatabaseField
    private String deleted;

    private boolean checked;
    private boolean online;
    private Long userId;
    @DatabaseField
    private String imAccountId;

    private boolean isOwner;
    private boolean isMiddle;

    /**
     * Distinct from the stored userName above; only this unstored username feeds getDisplayName.
     */
    private String username;
    private Long departmentId;

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    private ArrayList<Long> userIds;

    public Employee() {

    }

    /**
     * id must not be null, since toString is called on it; the same value goes into both id
     * fields.
     */
    public Employee(Long id) {
        this.id = id.toString();
        this.userId = id;
    }

    public Employee(Long id, String displayName, String photoUrl) {
        this.id = id.toString();
        this.userId = id;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }


    public Employee(final Long id, final String displayName, Long deptId, final String photoUrl,
                                        final String posName, final String mobile) {
        this.id = id.toString();
        this.userId = id;
        this.displayName = displayName;
        this.deptId = deptId;
        this.photoUrl = photoUrl;
        this.posName = posName;
        this.mobile = mobile;
    }

    /**
     * Prefers the String id parsed as a number and falls back to userId when id is null or not
     * numeric. So an id of "abc" with userId 7 gives 7, and with both unset the result is null.
     */
    public Long getId() {
        if (this.id == null) {
            return userId;
        }
        try {
            return Long.valueOf(this.id);
        } catch (NumberFormatException e) {
            return this.userId;
        }
    }

    public void setId(Long id) {
        this.id = id.toString();
        this.userId = id;
    }

    /**
     * Overwrites the stored displayName as a side effect: a first name that passes
     * StringUtils.hasLength replaces it, then a passing username replaces that, so username wins.
     * With firstname "Ann" and username "ann.l" the result, and the field, become "ann.l"; when
     * neither passes, the previously set value is returned unchanged.
     */
    @Override
    public String getDisplayName() {
        if (StringUtils.hasLength(getFirstname())) {
            displayName = getFirstname();
        }
        if (StringUtils.hasLength(getUsername())) {
            displayName = getUsername();
        }
        return displayName;
    }

    @Override
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Long getDeptId() {
        return deptId;
    }

    public void setDeptId(final Long deptId) {
        this.deptId = deptId;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(final String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getPosName() {
        return posName;
    }

    public void setPosName(final String posName) {
        this.posName = posName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(final String mobile) {
        this.mobile = mobile;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getStaffNo() {
        return staffNo;
    }

    public void setStaffNo(String staffNo) {
        this.staffNo = staffNo;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void toggle() {
        checked = !checked;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    /**
     * Reverses getId's preference: it returns the Long userId when set and only otherwise parses
     * the String id. This way rows read from the table, where userId is not stored, still report
     * an id. Any parse failure, including a null id, is swallowed and null is returned.
     */
    @Override
    public Long getUserId() {
        if (userId == null) {
            try {
                return Long.valueOf(this.id);
            } catch (Exception e) {
            }
        }
        return userId;
    }

    /**
     * Like the constructors, a null id throws a NullPointerException from toString before either
     * field changes.
     */
    @Override
    public void setUserId(Long id) {
        this.id = id.toString();
        this.userId = id;
    }

    public String getImAccountId() {
        return imAccountId;
    }

    public void setImAccountId(String imAccountId) {
        this.imAccountId = imAccountId;
    }

    /**
     * Two employees match when both resolve to the same nonzero number. Each side takes its String
     * id first, then userId when id is null or unparsable, with 0 meaning no id. So id "42" equals
     * an employee with a null id and userId 42, while two employees with no usable id fall through
     * to the superclass comparison.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o instanceof Employee) {
            long left = 0;
            try {
                left = this.id != null ? Long.valueOf(this.id) : (this.userId != null ? this.userId : 0);
            } catch (NumberFormatException e) {
                left = this.userId != null ? this.userId : 0;
            }
            Employee right = (Employee) o;
            long rightlong = 0;
            try {
                rightlong = right.id != null ? Long.valueOf((right.id)) : (right.userId != null ? right.userId : 0);
            } catch (NumberFormatException e) {
                rightlong = right.userId != null ? right.userId : 0;
            }
            if (left != 0 && rightlong != 0 && left == rightlong) {
                return true;
            }
        }
        return super.equals(o);
    }

    /**
     * Hashes the String id when present, otherwise the decimal text of userId. An employee with id
     * "42" and one with only userId 42 therefore hash alike, matching the equals example; with
     * neither set it defers to the superclass.
     */
    @Override
    public int hashCode() {
        if (this.id != null) {
            return String.valueOf(this.id).hashCode();
        }
        if (this.userId != null) {
            return String.valueOf(this.userId).hashCode();
        }
        return super.hashCode();
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public boolean isOwner() {
        return isOwner;
    }

    public void setOwner(boolean isOwner) {
        this.isOwner = isOwner;
    }

    public boolean isMiddle() {
        return isMiddle;
    }

    public void setMiddle(boolean isMiddle) {
        this.isMiddle = isMiddle;
    }

    public String getDeleted() {
        return this.deleted;
    }

    public void setDeleted(String deleted) {
        this.deleted = deleted;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Long getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(Long departmentId) {
        this.departmentId = departmentId;
    }

    /**
     * Returns the superclass clone cast to Employee; the narrowed return type spares callers a
     * cast.
     */
    @Override
    public Employee clone() throws CloneNotSupportedException {
        return (Employee) super.clone();
    }

    public ArrayList<Long> getUserIds() {
        return userIds;
    }

    public void setUserIds(ArrayList<Long> userIds) {
        this.userIds = userIds;
    }

    /**
     * Copies through the getters rather than the fields, so the bean gets the resolved user id and
     * the derived display name; that getter call also updates this employee's displayName field.
     */
    public CcUsersBean transformToCcUsersBean() {
        CcUsersBean ccUsersBean = new CcUsersBean();
        ccUsersBean.setUserId(getUserId());
        ccUsersBean.setDisplayName(getDisplayName());
        ccUsersBean.setDepId(getDeptId());
        ccUsersBean.setDepName(getDeptName());
        return ccUsersBean;
    }

    @Override public int describeContents() { return 0; }

    /**
     * The write order here must match the read order in Employee(Parcel) exactly. Nullable Longs
     * go through writeValue so that null survives, and each boolean is written as one byte.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.userName);
        dest.writeString(this.firstname);
        dest.writeString(this.displayName);
        dest.writeString(this.isRead);
        dest.writeString(this.realName);
        dest.writeValue(this.deptId);
        dest.writeString(this.deptName);
        dest.writeString(this.photoUrl);
        dest.writeString(this.posName);
        dest.writeString(this.mobile);
        dest.writeString(this.phone);
        dest.writeString(this.staffNo);
        dest.writeString(this.deleted);
        dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.online ? (byte) 1 : (byte) 0);
        dest.writeValue(this.userId);
        dest.writeString(this.imAccountId);
        dest.writeByte(this.isOwner ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isMiddle ? (byte) 1 : (byte) 0);
        dest.writeString(this.username);
        dest.writeValue(this.departmentId);
        dest.writeList(this.userIds);
    }

    protected Employee(Parcel in) {
        this.id = in.readString();
        this.userName = in.readString();
        this.firstname = in.readString();
        this.displayName = in.readString();
        this.isRead = in.readString();
        this.realName = in.readString();
        this.deptId = (Long) in.readValue(Long.class.getClassLoader());
        this.deptName = in.readString();
        this.photoUrl = in.readString();
        this.posName = in.readString();
        this.mobile = in.readString();
        this.phone = in.readString();
        this.staffNo = in.readString();
        this.deleted = in.readString();
        this.checked = in.readByte() != 0;
        this.online = in.readByte() != 0;
        this.userId = (Long) in.readValue(Long.class.getClassLoader());
        this.imAccountId = in.readString();
        this.isOwner = in.readByte() != 0;
        this.isMiddle = in.readByte() != 0;
        this.username = in.readString();
        this.departmentId = (Long) in.readValue(Long.class.getClassLoader());
        // The list is created before readList fills it, so userIds is never null after
        // unparceling, and its elements are read with the Long class loader.
        this.userIds = new ArrayList<>();
        in.readList(this.userIds, Long.class.getClassLoader());
    }

    /**
     * Lets Android rebuild an Employee from a Parcel through the protected constructor and size
     * arrays for bulk reads.
     */
    public static final Parcelable.Creator<Employee> CREATOR = new Parcelable.Creator<Employee>() {
        @Override public Employee createFromParcel(Parcel source) {return new Employee(source);}

        @Override public Employee[] newArray(int size) {return new Employee[size];}
    };
}
