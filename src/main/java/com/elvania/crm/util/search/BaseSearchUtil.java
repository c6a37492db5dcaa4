package com.elvania.crm.util.search;

import android.os.Bundle;
import android.view.Window;

/**
 * Base for the per-entity search helpers. Every hook is a no-op here, so a subclass overrides only
 * the events it handles.
 */
public abstract class BaseSearchUtil {
    /**
     * Raw filter string set from outside. Each subclass decides whether it is sent with requests.
     */
    public String filters;

    public void setFilters(String filters) {
        this.filters = filters;
    }

    public void onPullDownToRefresh() { }
    /**
     * 上拉加载更多
     */
    public void onPullUpToRefresh() { }

    /**
     * list 点击事件
     * @param position
     */
    public void onItemClick(int position) { }

    /**
     * 开始搜索
     * @param keyword 关键字
     */
    public void doSearch(String keyword) { }

    /**
     * 回调设置
     */
    public void setResult() { }

    /**
     * 市场活动场景 参数设置
     * @param isFromMarket
     * @param acitvityId
     * @param type
     * @param window
     */
    public void setMarketParams(boolean isFromMarket, String acitvityId, int type, Window window){};
    
    /**
     * 删除数据之后的更新列表数据
     * @param bundle
     */
    public void doRemove(Bundle bundle){};
    
    /**
     * 更新数据之后更新列表数据
     * @param bundle
     */
    public void doUpdate(Bundle bundle){};
}
