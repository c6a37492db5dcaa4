/*
 * Stand-in for Retrofit 1 (the fork the app was built with): a small working replacement that sends
 * requests through OkHttp 2 and parses answers with Gson. Only the members the app calls.
 */
package retrofit.mime;

import java.io.IOException;
import java.io.OutputStream;

/** Bytes to send, with their mime type. */
public interface TypedOutput {

    String fileName();

    String mimeType();

    long length();

    void writeTo(OutputStream out) throws IOException;
}
