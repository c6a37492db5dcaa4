package com.elvania.crm.listener;

/**
 * Has a display name.
 */
public interface DislayNameAccessible {

    String getDisplayName();

    /** Only the classes whose callers set the name (Employee) implement this. */
    default void setDisplayName(String displayName) {
        throw new UnsupportedOperationException();
    }
}
