package com.elvania.crm.checkoutinfo.interfaces;

/**
 * The data of a successful request, or a failure.
 */
public interface CommHttpListener<T> {

    void onSuccess(T t);

    void onFailure();
}
