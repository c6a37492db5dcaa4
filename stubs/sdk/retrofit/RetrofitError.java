/*
 * Stand-in for Retrofit 1 (the fork the app was built with): a small working replacement that sends
 * requests through OkHttp 2 and parses answers with Gson. Only the members the app calls.
 */
package retrofit;

import java.io.IOException;

import retrofit.client.Response;

/** A call that failed: no answer (network), an HTTP error status, or an answer that could not be read. */
public class RetrofitError extends RuntimeException {

    private final String url;
    private final Response response;

    RetrofitError(String message, String url, Response response, Throwable cause) {
        super(message, cause);
        this.url = url;
        this.response = response;
    }

    public static RetrofitError networkError(String url, IOException exception) {
        return new RetrofitError(exception.getMessage(), url, null, exception);
    }

    public static RetrofitError httpError(String url, Response response) {
        return new RetrofitError(response.getStatus() + " " + response.getReason(), url, response, null);
    }

    public static RetrofitError unexpectedError(String url, Throwable exception) {
        return new RetrofitError(exception.getMessage(), url, null, exception);
    }

    public String getUrl() {
        return url;
    }

    /** The HTTP answer, or null when none came. */
    public Response getResponse() {
        return response;
    }
}
