package com.elvania.crm.listener.pagescroll;

/**
 * A tab page whose list scrolls under a shared header.
 */
public interface IScrollList {

    void adjustScroll(int scrollHeight);

    void setScrollTabHolder(ScrollTabHolder holder);

    int getFragmentPosition();

    void setFragmentPosition(int position);

    void setListHeader();

    int getFirstVisiblePosition();
}
