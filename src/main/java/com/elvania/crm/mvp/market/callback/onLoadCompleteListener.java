/*
 * Generic callback for success only; it has no way to report failure.
 */
package com.elvania.crm.mvp.market.callback;

/**
 * 数据加载完成
 */
public interface onLoadCompleteListener<T> {

    void loadComplete(T data);
}
