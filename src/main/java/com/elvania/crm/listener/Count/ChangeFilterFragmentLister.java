/*
 * Host-side callbacks that return nothing; only sure carries data beyond the filter type.
 */
package com.elvania.crm.listener.Count;

import android.os.Bundle;

/**
 * 统计筛选的各页交回宿主：切换到某项筛选、取消、确定（type 为筛选项，bundle 为所选）、重置
 */
public interface ChangeFilterFragmentLister {

    void changeFilterContentLister(int type);

    void cancel();

    void sure(int type, Bundle bundle);

    void reset();
}
