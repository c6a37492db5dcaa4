package com.elvania.crm.activity.call;

import com.elvania.crm.fragment.CommonFragment;
import com.elvania.crm.listener.pagescroll.IScrollList;

/**
 * A tab of the call centre (CallHistoryMainActivity): a list that scrolls under the shared header, so
 * it tells the holder of its scrolling and knows its tab position.
 */
public abstract class BaseCallFragment extends CommonFragment implements IScrollList {
}
