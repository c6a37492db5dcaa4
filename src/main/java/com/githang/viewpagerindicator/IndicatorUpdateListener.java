package com.githang.viewpagerindicator;

/**
 * Told when a page's title, icon or unread count changed, so that the indicator redraws its tabs.
 */
public interface IndicatorUpdateListener {
    void notifyUpdate();
}
