package com.elvania.crm.listener;

/**
 * Has a user id.
 */
public interface UserIdAccessible {

    Long getUserId();

    void setUserId(Long userId);
}
