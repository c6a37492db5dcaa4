/*
 * Callback with no arguments, so it carries no position or item.
 */
package com.elvania.crm.mvp.market.callback;

/**
 * 点击“添加更多”
 */
public interface OnItemClickListener {

    void onItemClick();
}
