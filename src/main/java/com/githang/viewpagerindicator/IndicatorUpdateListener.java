/*
 * A single callback asking an indicator to refresh its tabs' content.
 */
package com.githang.viewpagerindicator;

/**
 * 标签内容（标题、图标、数字）变了，请指示器刷新
 */
public interface IndicatorUpdateListener {

    void notifyUpdate();
}
