/*
 * Stand-in for Retrofit 1 (the fork the app was built with): a small working replacement that sends
 * requests through OkHttp 2 and parses answers with Gson. Only the members the app calls.
 */
package retrofit;

/** Adds headers to each request before it is sent. */
public interface RequestInterceptor {

    void intercept(RequestFacade request);

    interface RequestFacade {
        void addHeader(String name, String value);
    }
}
