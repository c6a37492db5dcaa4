package com.elvania.crm.listener;

/**
 * Has a display name.
 */
public interface DislayNameAccessible {

    String getDisplayName();

    void setDisplayName(String displayName);
}
