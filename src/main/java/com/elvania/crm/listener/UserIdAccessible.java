package com.elvania.crm.listener;

/**
 * Has a user id.
 */
public interface UserIdAccessible {

    Long getUserId();

    /** Only the classes whose callers set the id (Employee) implement this. */
    default void setUserId(Long userId) {
        throw new UnsupportedOperationException();
    }
}
