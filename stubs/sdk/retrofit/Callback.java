/*
 * Stand-in for Retrofit 1 (the fork the app was built with): a small working replacement that sends
 * requests through OkHttp 2 and parses answers with Gson. Only the members the app calls.
 */
package retrofit;

import retrofit.client.Response;

/** The answer of an asynchronous call. */
public interface Callback<T> {

    void success(T t, Response response);

    void failure(RetrofitError error);
}
