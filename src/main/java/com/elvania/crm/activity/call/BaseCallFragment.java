package com.elvania.crm.activity.call;

import com.elvania.crm.fragment.CommonFragment;
import com.elvania.crm.listener.pagescroll.IScrollList;
import com.elvania.crm.listener.pagescroll.ScrollTabHolder;

/**
 * A tab of the call centre (CallHistoryMainActivity): a list that scrolls under the shared header, so
 * it tells the holder of its scrolling and knows its tab position.
 */
public abstract class BaseCallFragment extends CommonFragment implements IScrollList {

    public abstract void setScrollTabHolder(ScrollTabHolder holder);

    public abstract void setFragmentPosition(int fragmentPosition);

    public abstract int getFragmentPosition();

    /** Adds a spacer as high as the shared header above the list's first row. */
    public abstract void setListHeader();
}
