/*
 * One role entry with its id and name, plus a real name, user id and photo URL. All are read-only,
 * and the class is not Serializable.
 */
package com.elvania.crm.data.model.approval;

public class Role {

    private Long id;
    private String name;
    private String realName;
    private Long userId;
    private String photoUrl;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRealName() {
        return realName;
    }

    public Long getUserId() {
        return userId;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }
}
