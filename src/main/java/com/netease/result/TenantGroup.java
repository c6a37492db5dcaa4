package com.netease.result;

import java.io.Serializable;
import java.util.List;

/**
 * A CRM chat group of a tenant, for the team migration (act_team_tenant_groups).
 */
public class TenantGroup implements Serializable {
    private Long id;
    private String name;
    private Long adminUserId;
    private List<Long> memberIds;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Long getAdminUserId() {
        return adminUserId;
    }

    public List<Long> getMemberIds() {
        return memberIds;
    }
}
