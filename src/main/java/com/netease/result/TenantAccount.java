package com.netease.result;

import java.io.Serializable;

/**
 * An IM account of a tenant user, for the team migration (act_team_tenant_users).
 */
public class TenantAccount implements Serializable {
    private Long userId;
    private String accountId;
    private String token;

    public Long getUserId() {
        return userId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getToken() {
        return token;
    }
}
