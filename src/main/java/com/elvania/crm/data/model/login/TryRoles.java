/*
 * Holds a role id, a user id and a redirect string as a serializable value object; equals,
 * hashCode and toString all read the same three fields, so two instances with matching values
 * behave as the same key in hash-based collections.
 */
package com.elvania.crm.data.model.login;

import java.io.Serializable;

/**
 * 试用租户的账号信息
 */
public class TryRoles implements Serializable {

    /**
     * 角色id
     */
    private int roleId;

    /**
     * 用户id
     */
    private String userId;

    /**
     * 重定向
     */
    private String redirect;

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRedirect() {
        return redirect;
    }

    public void setRedirect(String redirect) {
        this.redirect = redirect;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Requires the exact same class rather than using instanceof, so a subclass instance never
        // equals a TryRoles even when its fields match.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TryRoles tryRoles = (TryRoles) o;

        if (roleId != tryRoles.roleId) {
            return false;
        }
        // Null-safe comparison: two null user ids count as equal, while one null and one set do
        // not; the redirect check below follows the same rule.
        if (userId != null ? !userId.equals(tryRoles.userId) : tryRoles.userId != null) {
            return false;
        }
        return redirect != null ? redirect.equals(tryRoles.redirect) : tryRoles.redirect == null;

    }

    @Override
    public int hashCode() {
        // Hash seeded with roleId and folded with a 31 multiplier, with null strings adding 0; for
        // example roleId 2 with both strings null gives 31*(31*2+0)+0 = 1922.
        int result = roleId;
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        result = 31 * result + (redirect != null ? redirect.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "TryRoles{"
                + "roleId="
                + roleId
                + ", userId='"
                + userId
                + '\''
                + ", redirect='"
                + redirect
                + '\''
                + '}';
    }
}
