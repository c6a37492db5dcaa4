/*
 * Stand-in for Retrofit 1 (the fork the app was built with): a small working replacement that sends
 * requests through OkHttp 2 and parses answers with Gson. Only the members the app calls.
 */
package retrofit.mime;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reads the charset of a mime type. */
public final class MimeUtil {

    private static final Pattern CHARSET = Pattern.compile("charset\\s*=\\s*\"?([^\\s;\"]+)", Pattern.CASE_INSENSITIVE);

    private MimeUtil() {
    }

    public static String parseCharset(String mimeType, String defaultCharset) {
        Matcher matcher = CHARSET.matcher(mimeType);
        return matcher.find() ? matcher.group(1) : defaultCharset;
    }
}
