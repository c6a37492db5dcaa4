package com.elvania.crm.util.camera;

import java.io.Closeable;
import java.io.IOException;

public class IOUtil {

    /** Closes the stream, ignoring null and any failure to close. */
    public static void closeStream(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing more to do with a stream that won't close
            }
        }
    }
}
