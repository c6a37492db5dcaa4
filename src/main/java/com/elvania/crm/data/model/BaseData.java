/*
 * Carries one account's data bundle: the user detail, rights, managed users, departments, an
 * activation string, a charge number and a database user id. equals, hashCode and toString are all
 * value-based over these seven fields. equals and hashCode read the same fields, so two bundles
 * that compare equal also hash alike.
 */
package com.elvania.crm.data.model;

import com.elvania.crm.data.model.customer.saas.Right;

import java.util.List;

public class BaseData {
    private UserDetail userDetail;
    private List<Right> rights;

    private List<ManageUser> manageUsers;
    private List<Department> departments;

    private String isActivated;
    private int charge;
    private long dbUserId;

    public UserDetail getUserDetail() {
        return userDetail;
    }

    public void setUserDetail(UserDetail userDetail) {
        this.userDetail = userDetail;
    }

    public List<Right> getRights() {
        return rights;
    }

    public void setRights(List<Right> rights) {
        this.rights = rights;
    }

    public List<ManageUser> getManageUsers() {
        return manageUsers;
    }

    public void setManageUsers(List<ManageUser> manageUsers) {
        this.manageUsers = manageUsers;
    }

    public List<Department> getDepartments() {
        return departments;
    }

    public void setDepartments(List<Department> departments) {
        this.departments = departments;
    }

    public String getIsActivated() {
        return isActivated;
    }

    public void setIsActivated(String isActivated) {
        this.isActivated = isActivated;
    }

    public int getCharge() {
        return charge;
    }

    public void setCharge(int charge) {
        this.charge = charge;
    }

    public long getDbUserId() {
        return dbUserId;
    }

    public void setDbUserId(long dbUserId) {
        this.dbUserId = dbUserId;
    }

    /**
     * Compares the two primitives first as a cheap early exit, then each reference field
     * null-safely: both null counts as equal, one null does not. The lists are compared with
     * List.equals, so order matters and elements must be equal pairwise. Using getClass rather
     * than instanceof keeps a subclass instance from equalling a plain BaseData.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BaseData baseData = (BaseData) o;

        if (charge != baseData.charge) return false;
        if (dbUserId != baseData.dbUserId) return false;
        if (userDetail != null ? !userDetail.equals(baseData.userDetail) : baseData.userDetail != null) return false;
        if (rights != null ? !rights.equals(baseData.rights) : baseData.rights != null) return false;
        if (manageUsers != null ? !manageUsers.equals(baseData.manageUsers) : baseData.manageUsers != null)
            return false;
        if (departments != null ? !departments.equals(baseData.departments) : baseData.departments != null)
            return false;
        return isActivated != null ? isActivated.equals(baseData.isActivated) : baseData.isActivated == null;

    }

    @Override
    public int hashCode() {
        // Starts from the user detail's hash, or 0 when it is null, and multiplies by 31 before
        // adding each next field, so field order changes the result.
        int result = userDetail != null ? userDetail.hashCode() : 0;
        result = 31 * result + (rights != null ? rights.hashCode() : 0);
        result = 31 * result + (manageUsers != null ? manageUsers.hashCode() : 0);
        result = 31 * result + (departments != null ? departments.hashCode() : 0);
        result = 31 * result + (isActivated != null ? isActivated.hashCode() : 0);
        result = 31 * result + charge;
        // Folds the 64-bit id into 32 bits by xoring its high half into its low half, the same as
        // Long.hashCode; for example, an id of (1L << 32) + 5 gives 5 ^ 1 = 4.
        result = 31 * result + (int) (dbUserId ^ (dbUserId >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "BaseData{" +
                "userDetail=" + userDetail +
                ", rights=" + rights +
                ", manageUsers=" + manageUsers +
                ", departments=" + departments +
                ", isActivated='" + isActivated + '\'' +
                ", charge=" + charge +
                ", dbUserId=" + dbUserId +
                '}';
    }
}
