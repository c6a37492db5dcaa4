package com.elvania.crm.data.model.approval;

import java.io.Serializable;

/**
 * One step of a custom flow path: either a role (isRole, roleId, name) or a user (userId, userName),
 * with the photo shown beside it.
 */
public class RoleAndUser implements Serializable {

    private static final long serialVersionUID = 1L;

    public boolean isRole;
    public Long roleId;
    public String name;
    public Long userId;
    public String userName;
    public String photoUrl;
}
