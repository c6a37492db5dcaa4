package com.elvania.crm.retrofit.callback;

import retrofit.RetrofitError;

/**
 * The caller's side of a request: the data of a successful result, a result code other than
 * success with its message, or a failure to reach the server.
 */
public interface SubRequestCallback<T> {

    void success(T t);

    void responseError(int resultCode, String errorMsg);

    void serverFailure(RetrofitError retrofitError);
}
