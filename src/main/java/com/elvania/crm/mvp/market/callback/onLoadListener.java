/*
 * Generic load callback; failures arrive as a numeric code with a message.
 */
package com.elvania.crm.mvp.market.callback;

/**
 * 数据加载完成或失败
 */
public interface onLoadListener<T> {

    void loadComplete(T data);

    void loadFail(int errorCode, String errorMessage);
}
