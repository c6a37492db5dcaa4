/*
 * Stand-in for Retrofit 1 (the fork the app was built with): a small working replacement that sends
 * requests through OkHttp 2 and parses answers with Gson. Only the members the app calls.
 */
package retrofit.client;

import java.io.IOException;

/** Sends a request and returns the answer. */
public interface Client {

    Response execute(Request request) throws IOException;
}
