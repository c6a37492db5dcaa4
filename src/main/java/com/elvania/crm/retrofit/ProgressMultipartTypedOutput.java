/*
 * Writes a multipart body. For each reported part it wraps the stream so that every write calls
 * the listener, on the writing thread, with the bytes written so far and the part's length; other
 * parts go through the superclass's writePart.
 */
package com.elvania.crm.retrofit;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedOutput;

/**
 * A multipart body that reports the bytes written of its file parts: of the part named by field,
 * or of every part when no field is given.
 */
public class ProgressMultipartTypedOutput extends MultipartTypedOutput {

    /**
     * When null, every part is reported; otherwise only the part whose name equals it. A null
     * listener turns reporting off entirely.
     */
    private final String field;

    private final ProgressListener listener;

    public ProgressMultipartTypedOutput(String boundary, ProgressListener listener) {
        this(boundary, null, listener);
    }

    public ProgressMultipartTypedOutput(String boundary, String field, ProgressListener listener) {
        super(boundary);
        this.field = field;
        this.listener = listener;
    }

    @Override
    protected void writePart(int index, TypedOutput part, OutputStream out) throws IOException {
        if (listener == null || (field != null && !field.equals(getPartName(index)))) {
            super.writePart(index, part, out);
            return;
        }
        // Read once before writing. For example, a 10000-byte part written in 4096-byte blocks
        // gives the calls (4096, 10000), (8192, 10000) and (10000, 10000).
        final long total = part.length();
        part.writeTo(new FilterOutputStream(out) {
            private long written;

            // Overridden so that a block passes straight to the wrapped stream and is counted
            // once, by len; FilterOutputStream's write(byte[]) also lands here.
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
                written += len;
                listener.transferred(written, total);
            }

            @Override
            public void write(int b) throws IOException {
                out.write(b);
                written++;
                listener.transferred(written, total);
            }
        });
    }
}
