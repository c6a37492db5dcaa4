package com.githang.viewpagerindicator;

/**
 * 给标签提供图标的PagerAdapter
 */
public interface IconPagerAdapter {

    /** 第position页标签的图标资源，0为无图标 */
    int getIconId(int position);
}
