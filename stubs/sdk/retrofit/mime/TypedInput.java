/*
 * Stand-in for Retrofit 1 (the fork the app was built with): a small working replacement that sends
 * requests through OkHttp 2 and parses answers with Gson. Only the members the app calls.
 */
package retrofit.mime;

import java.io.IOException;
import java.io.InputStream;

/** Bytes to read, with their mime type. */
public interface TypedInput {

    String mimeType();

    long length();

    InputStream in() throws IOException;
}
