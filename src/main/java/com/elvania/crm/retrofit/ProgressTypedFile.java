/*
 * Copies the file to the stream in 4096-byte reads and, when a listener is set, reports the bytes
 * written so far and the file's length after each block.
 */
package com.elvania.crm.retrofit;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import retrofit.mime.TypedFile;

/**
 * A file part that reports how many of its bytes have been written.
 */
public class ProgressTypedFile extends TypedFile {

    private static final int BUFFER_SIZE = 4096;

    private final ProgressListener listener;

    public ProgressTypedFile(String mimeType, File file, ProgressListener listener) {
        super(mimeType, file);
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        // If each read fills the buffer, a 10000-byte file reports 4096, 8192 and 10000 of 10000;
        // an empty file reports nothing.
        long total = length();
        long written = 0;
        InputStream in = new FileInputStream(file());
        try {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                written += read;
                if (listener != null) {
                    listener.transferred(written, total);
                }
            }
        } finally {
            // Runs even when a write throws; out is left open for the caller.
            in.close();
        }
    }
}
