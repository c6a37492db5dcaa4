/*
 * Lets a view switch between its content and an empty, error or loading state (each with optional
 * tip text), and accept a BaseEmptyView.EmptyViewListener.
 */
package com.elvania.crm.widget.empty;

/**
 * 内容、无数据、出错、加载中四种状态的切换
 */
public interface EmptyView {

    void showContent();

    void showEmpty();

    void showEmpty(String tips);

    void showError();

    void showError(String tips);

    void showLoading();

    void showLoading(String tips);

    void setEmptyViewListener(BaseEmptyView.EmptyViewListener listener);
}
