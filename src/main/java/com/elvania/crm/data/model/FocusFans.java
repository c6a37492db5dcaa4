/*
 * Mutable record of one user in a follow list: the user id, the real name and a boolean
 * selfAttention flag.
 */
package com.elvania.crm.data.model;

import java.io.Serializable;

/**
 * A user who follows or is followed.
 */
public class FocusFans implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long userId;

    private String realName;

    /**
     * Primitive boolean, so it is false when it is never set or is absent from parsed data.
     */
    private boolean selfAttention;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public boolean isSelfAttention() {
        return selfAttention;
    }

    public void setSelfAttention(boolean selfAttention) {
        this.selfAttention = selfAttention;
    }
}
