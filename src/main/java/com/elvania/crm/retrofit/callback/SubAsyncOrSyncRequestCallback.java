package com.elvania.crm.retrofit.callback;

/**
 * A request callback that makes the request run synchronously on the worker: the caller reads the
 * result from the returned RequestResult, and the callback is told too.
 */
public interface SubAsyncOrSyncRequestCallback<T> extends SubRequestCallback<T> {
}
