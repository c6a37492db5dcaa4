/*
 * Implementers fill the left and right menus for each given view type.
 */
package com.elvania.crm.widget.swipe;

/**
 * 为每种 viewType 创建左右侧滑菜单
 */
public interface SwipeMenuCreator {

    void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType);
}
