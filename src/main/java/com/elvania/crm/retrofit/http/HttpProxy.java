package com.elvania.crm.retrofit.http;

import com.elvania.crm.retrofit.callback.SubRequestCallback;

/**
 * The checks a request proxy makes before it sends: a network, and a logged-in session.
 */
public interface HttpProxy {

    <T> boolean checkNetwork(SubRequestCallback<T> requestCallback);

    <T> boolean checkLoginCode(SubRequestCallback<T> requestCallback);
}
