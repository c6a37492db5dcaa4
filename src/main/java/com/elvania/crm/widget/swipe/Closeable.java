/*
 * Lets a menu click handler slide a row's open swipe menu shut.
 */
package com.elvania.crm.widget.swipe;

/**
 * 可收起的侧滑菜单
 */
public interface Closeable {

    void smoothCloseMenu();
}
