package com.elvania.crm;

/**
 * Told when a local save has finished (successful or not), with the saved object and the key the
 * caller passed.
 */
public interface IDbListener {

    void onUpdate(Object data, Long key);
}
