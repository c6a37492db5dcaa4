/*
 * Holds one CompositeSubscription for subclasses to add their subscriptions to.
 */
package com.elvania.crm.mvp.market.presenter;

import rx.subscriptions.CompositeSubscription;

/**
 * presenter 的基类：持有界面交来的订阅容器，界面销毁时一并取消
 */
public abstract class BasePresenterImpl {

    /**
     * Used until addCompositeSubscription replaces it; subscriptions added before then stay here,
     * not in the container the caller passes in.
     */
    protected CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    public void addCompositeSubscription(CompositeSubscription mCompositeSubscription) {
        this.mCompositeSubscription = mCompositeSubscription;
    }
}
